package com.ca.gateway.rest;

import com.ca.gateway.rest.api.ClientConfig;
import com.ca.gateway.rest.api.resource.RESTManClient;

/**
 * The application that the commands run in: it builds their restman clients.
 */
public class APIApplication {

    /**
     * One factory per application instance; each of its build calls makes a new client.
     */
    private final RESTManClientFactory restManClientFactory = new RESTManClientFactory();

    public RESTManClientFactory getRESTManClientFactory() {
        return restManClientFactory;
    }

    public static class RESTManClientFactory {

        /**
         * @return a client that knows the gateway's resources and has no connection
         */
        public RESTManClient buildRESTMANClient() {
            // The offline config has no host, so a request through this client would address host
            // null, port 0.
            return buildRESTMANClient(ClientConfig.getNoConnectionConfig());
        }

        public RESTManClient buildRESTMANClient(ClientConfig config) {
            return new RESTManClient(config);
        }
    }
}
