/*
 * Parses the connection options shared by gateway commands into a ClientConfig in init; run then
 * builds a REST management client from that config and hands it to the subclass's run. init must
 * therefore come before run, because clientConfig is only set there. Subclasses add their own
 * options on top of the ones that getOptions registers here.
 */
package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.ClientConfig;
import com.ca.gateway.rest.api.resource.RESTManClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command that works on a gateway through its REST management service.
 */
public abstract class GatewayCommand extends Command {

    private static final int DEFAULT_PORT = 8443;

    private static final Option hostOption = GMUOption.withArgument("host", "host",
            "the gateway's host name (default localhost)");
    private static final Option portOption = GMUOption.withArgument("port", "port",
            "the port of the gateway's REST management service (default " + DEFAULT_PORT + ")");
    private static final Option usernameOption = GMUOption.withArgument("username", "name",
            "the name of the gateway's administrator");
    private static final Option passwordOption = GMUOption.withArgument("password", "encodedPassword",
            "the administrator's password, as encodePassword prints it");
    private static final Option plaintextPasswordOption = GMUOption.withArgument("plaintextPassword", "password",
            "the administrator's password in plain text");
    private static final Option trustCertificateOption = new GMUOption("trustCertificate",
            "trust the gateway's certificate, even if no authority signed it");
    private static final Option trustHostnameOption = new GMUOption("trustHostname",
            "accept the gateway's certificate even if it names another host");

    private final APIApplication apiApplication;
    private ClientConfig clientConfig;

    protected GatewayCommand(APIApplication apiApplication) {
        this.apiApplication = apiApplication;
    }

    @Override
    protected Options getOptions() {
        // The base command's options are kept, and these connection options are added to the same
        // set.
        final Options options = super.getOptions();
        options.addOption(hostOption);
        options.addOption(portOption);
        options.addOption(usernameOption);
        options.addOption(passwordOption);
        options.addOption(plaintextPasswordOption);
        options.addOption(trustCertificateOption);
        options.addOption(trustHostnameOption);
        return options;
    }

    @Override
    protected void init() {
        // A null port falls back to DEFAULT_PORT below.
        final Integer port = getIntegerValue(portOption);
        final String username = getOptionValue(usernameOption);
        // Only the username is required: host and port have defaults, and the password may be
        // null.
        if (username == null) {
            throw new IllegalArgumentException("The option --" + usernameOption.getLongOpt() + " is required");
        }
        // The password comes from getPassword with no default, so it is null when neither password
        // option is given; the two trust flags are true only when their options are present.
        clientConfig = new ClientConfig(getOptionValue(hostOption, "localhost"), port == null ? DEFAULT_PORT : port,
                username, getPassword(passwordOption, plaintextPasswordOption, null),
                hasOption(trustCertificateOption), hasOption(trustHostnameOption));
    }

    /**
     * @return the value of the encoded option, decoded, or else that of the plain text option, or else the default
     */
    protected String getPassword(@NotNull Option encodedOption, @NotNull Option plaintextOption, @Nullable String defaultValue) {
        final String encoded = getOptionValue(encodedOption);
        // The encoded option wins, and the plain text option is read only when no encoded value is
        // given.
        if (encoded == null) {
            return getOptionValue(plaintextOption, defaultValue);
        }
        try {
            // The decrypted bytes are read as UTF-8 text.
            return new String(TokenCipher.decrypt(encoded), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A value that TokenCipher can't decrypt becomes an argument error that names the
            // option and keeps the cause.
            throw new IllegalArgumentException("The value of --" + encodedOption.getLongOpt()
                    + " is not an encoded password: " + e.getMessage(), e);
        }
    }

    @Override
    protected void run() throws Exception {
        // The client is built from the application's factory on each run, using the config that
        // init built.
        run(apiApplication.getRESTManClientFactory().buildRESTMANClient(clientConfig));
    }

    protected abstract void run(@NotNull RESTManClient client) throws Exception;
}
