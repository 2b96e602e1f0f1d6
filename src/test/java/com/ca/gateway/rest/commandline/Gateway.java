/*
 * Starts one gateway process per test JVM on a free local port and gives tests helpers to reach
 * it. The helpers run commands with the connection options appended, create, delete and export
 * entities, and read migrateIn results. port is the only place the process starts and the other
 * network helpers go through it, so the first test to call one starts the process and later tests
 * reuse it.
 */
package com.ca.gateway.rest.commandline;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.ClientConfig;
import com.ca.gateway.rest.api.ItemReferenceType;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.MappingType;
import com.ca.gateway.rest.api.MappingsType;
import com.ca.gateway.rest.api.resource.RESTManClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.UUID;

import javax.ws.rs.HttpMethod;
import javax.xml.transform.stream.StreamSource;

/**
 * The gateway stand-in of stubs/gateway, started once for the tests of this JVM.
 */
final class Gateway {

    static final String USER = "admin";
    static final String PASSWORD = "secret";
    static final String ROOT = "00000000000000000000000000000000";
    static final String PROVIDER = "00000000000000000000000000000001";

    /**
     * Zero until the process has reported that it listens, so the check in port also tells whether
     * startup is done.
     */
    private static int port;

    private Gateway() {
    }

    static synchronized int port() throws Exception {
        if (port == 0) {
            final int free;
            // Binding port 0 lets the system pick a free port; the socket is closed again so the
            // gateway process can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                free = socket.getLocalPort();
            }
            // The gateway runs from its source file on the same Java installation as the tests,
            // with the port, user and password as arguments. Its error output is merged into
            // standard output so one reader sees both.
            final Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "stubs/gateway/GatewayStandIn.java", String.valueOf(free), USER, PASSWORD).redirectErrorStream(true).start();
            // The process is asked to end when the test JVM shuts down.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            final BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Blocks until a line containing "listening" appears, echoing the earlier lines to
            // standard output.
            for (String line = output.readLine(); !line.contains("listening"); line = output.readLine()) {
                System.out.println(line);
            }
            port = free;
        }
        return port;
    }

    /**
     * Runs a command of the program with the options that connect it to the stand-in.
     */
    static Cli.Result run(String... args) throws Exception {
        // The seven connection arguments go after the caller's, so browse becomes browse --port,
        // the port, --username, the user, --plaintextPassword, the password and
        // --trustCertificate.
        final String[] withConnection = Arrays.copyOf(args, args.length + 7);
        System.arraycopy(new String[]{"--port", String.valueOf(port()), "--username", USER,
                "--plaintextPassword", PASSWORD, "--trustCertificate"}, 0, withConnection, args.length, 7);
        return Cli.run(withConnection);
    }

    static RESTManClient client() throws Exception {
        return new APIApplication().getRESTManClientFactory().buildRESTMANClient(
                new ClientConfig("localhost", port(), USER, PASSWORD, true, false));
    }

    /**
     * @return the id of the entity created
     */
    static String create(String path, String xml) throws Exception {
        final RESTManClient client = client();
        // POSTs the XML to the path, reads the reply as an item reference and returns its id.
        return ((ItemReferenceType) client.read(client.call(HttpMethod.POST, client.target(path), xml))).getId();
    }

    static String folder(String name, String parentId) throws Exception {
        return create("folders", "<Folder folderId=\"" + parentId + "\"><Name>" + name + "</Name></Folder>");
    }

    static String service(String name, String folderId) throws Exception {
        return create("services", "<Service><ServiceDetail folderId=\"" + folderId + "\"><Name>" + name
                + "</Name><Url>/" + name + "</Url></ServiceDetail></Service>");
    }

    static void delete(String path) throws Exception {
        final RESTManClient client = client();
        // The response is not checked, so deleting something absent does not fail the test.
        client.call(HttpMethod.DELETE, client.target(path), null);
    }

    /**
     * @return what the import did with the entity of that id, as the results file of migrateIn says, or null
     */
    static String outcome(File results, String srcId) {
        // The results file holds one item reference whose resource is the mappings list. The first
        // mapping with the given source id decides: it gives the action taken, or the error type
        // when no action is recorded.
        final ItemReferenceType item = (ItemReferenceType) ManagedObjectUtils.unmarshal(ItemReferenceType.class, new StreamSource(results));
        for (MappingType mapping : ((MappingsType) item.getResource()).getMapping()) {
            if (mapping.getSrcId().equals(srcId)) {
                return mapping.getActionTaken() != null ? mapping.getActionTaken() : mapping.getErrorType();
            }
        }
        return null;
    }

    /**
     * Exports the folder with migrateOut.
     */
    static File export(File dest, String folderId, String format) throws Exception {
        final Cli.Result result = run("migrateOut", "--folder", folderId, "--format", format, "--dest", dest.getPath());
        if (!result.ok) {
            // The failed Result goes into the error, so its output and error text appear in the
            // test report.
            throw new AssertionError(result);
        }
        return dest;
    }

    /**
     * @return a name no other test uses
     */
    static String unique(String prefix) {
        // Appends the first eight characters of a random UUID, so unique("browse") gives "browse"
        // followed by eight hex characters.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }
}
