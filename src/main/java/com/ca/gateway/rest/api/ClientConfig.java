/*
 * Holds the fixed settings that RESTManClient reads when it builds its HTTP client and its request
 * URLs: host and port, the basic-auth user and password, and two flags that change how the
 * server's certificate and host name are checked. Every field is final and set only by the
 * constructor.
 */
package com.ca.gateway.rest.api;

/**
 * Where and how a restman client connects.
 */
public class ClientConfig {

    private final String host;
    private final int port;
    private final String username;
    private final String password;
    private final boolean trustCertificate;
    private final boolean trustHostname;

    public ClientConfig(String host, int port, String username, String password,
                        boolean trustCertificate, boolean trustHostname) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.trustCertificate = trustCertificate;
        this.trustHostname = trustHostname;
    }

    /**
     * @return the configuration of a client that is used offline
     */
    public static ClientConfig getNoConnectionConfig() {
        // Null host and credentials with port zero mark the offline case; RESTManClient builds its
        // HTTP client only when a target is first asked for, so a client with this config can
        // still look up resources and templatize without connecting.
        return new ClientConfig(null, 0, null, null, false, false);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isTrustCertificate() {
        return trustCertificate;
    }

    public boolean isTrustHostname() {
        return trustHostname;
    }
}
