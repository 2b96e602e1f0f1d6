/*
 * Sends one request, built from command-line options, to the gateway's REST management API and
 * prints the response body. init checks the method, the required path and the body file before any
 * connection is made. run sends the request through the client and turns any status outside 2xx
 * into a RestmanResponseException.
 */
package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.resource.RESTManClient;
import com.ca.gateway.rest.api.response.RestmanResponseException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.core.Response;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.jetbrains.annotations.NotNull;

/**
 * Sends one request to the gateway's REST management service and prints the answer.
 */
public class RestmanCommand extends GatewayCommand {

    private static final Option methodOption = GMUOption.withArgument("method", "GET, POST, PUT or DELETE",
            "the request's method (default GET)");
    private static final Option pathOption = GMUOption.withArgument("path", "path",
            "the path under /restman/1.0/, with its query if any");
    private static final Option bodyOption = GMUOption.withArgument("body", "file",
            "a file whose XML is the request's body");

    private String method;
    private String path;
    private String bodyFile;

    public RestmanCommand(APIApplication apiApplication) {
        super(apiApplication);
    }

    @Override
    public String getCommandLineName() {
        return "restman";
    }

    @Override
    protected Options getOptions() {
        final Options options = super.getOptions();
        options.addOption(methodOption);
        options.addOption(pathOption);
        options.addOption(bodyOption);
        return options;
    }

    @Override
    protected void init() {
        super.init();
        // GET is the default and the value is upper-cased, so --method delete is accepted as
        // DELETE; anything other than the four listed methods is refused.
        method = getOptionValue(methodOption, HttpMethod.GET).toUpperCase();
        if (!Arrays.asList(HttpMethod.GET, HttpMethod.POST, HttpMethod.PUT, HttpMethod.DELETE).contains(method)) {
            throw new IllegalArgumentException("Unknown method: " + method);
        }
        path = getOptionValue(pathOption);
        if (path == null) {
            throw new IllegalArgumentException("The option --" + pathOption.getLongOpt() + " is required");
        }
        bodyFile = getOptionValue(bodyOption);
        // POST, PUT and DELETE may go without a body, but a GET with --body is refused.
        if (bodyFile != null && HttpMethod.GET.equals(method)) {
            throw new IllegalArgumentException("A GET request has no body");
        }
    }

    @Override
    protected void run(@NotNull RESTManClient client) throws Exception {
        // The whole body file is read as UTF-8 text; with no file, null is passed as the body.
        final Response response = client.call(method, client.target(path),
                bodyFile == null ? null : new String(Files.readAllBytes(Paths.get(bodyFile)), StandardCharsets.UTF_8));
        // Any status outside the 2xx family, such as 404 or 500, is raised as an exception instead
        // of printed, so only successful answers reach standard output.
        if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
            throw new RestmanResponseException(response);
        }
        // The entity is printed as a raw string, so XML answers appear as the gateway sent them.
        out.println(response.readEntity(String.class));
    }
}
