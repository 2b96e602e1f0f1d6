/*
 * Checks the browse and list commands against a running gateway process, and how the program
 * rejects wrong credentials and an untrusted certificate. createTree builds, once for the class, a
 * uniquely named folder under the root holding a subfolder, a service and a policy. The tests then
 * look for those names and ids in the printed output. The gateway is shared by every test in the
 * JVM, so assertions look for these unique names with contains instead of comparing whole outputs.
 */
package com.ca.gateway.rest.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * browse and list against the gateway stand-in, and the connection's errors.
 */
public class BrowseListTest {

    /**
     * Set once by createTree and read by every test; the tree is not removed afterwards.
     */
    private static String top;
    private static String topId;
    private static String innerId;
    private static String serviceId;
    private static String policyId;

    @BeforeClass
    public static void createTree() throws Exception {
        top = Gateway.unique("browse");
        topId = Gateway.folder(top, Gateway.ROOT);
        innerId = Gateway.folder("inner", topId);
        serviceId = Gateway.service(top + "svc", topId);
        // The policy sits in the inner folder, so it shows up only when browsing reaches that
        // folder.
        policyId = Gateway.create("policies", "<Policy><PolicyDetail folderId=\"" + innerId + "\"><Name>pol</Name></PolicyDetail></Policy>");
    }

    @Test
    public void browseShowsTheTreeFromTheRootOrAFolder() throws Exception {
        final Cli.Result root = Gateway.run("browse");
        assertTrue(root.toString(), root.ok);
        // A plain browse prints the root as / and its children indented by one tab, but no
        // grandchildren, as the negative check on top/inner confirms.
        assertTrue(root.out, root.out.startsWith("/\n"));
        assertTrue(root.out, root.out.contains("\t" + top + "\n"));
        assertFalse(root.out, root.out.contains(top + "/inner"));

        final Cli.Result recursive = Gateway.run("browse", "--recursive");
        // With --recursive, every descendant is printed with its full path from the root.
        assertTrue(recursive.out, recursive.out.contains("\t" + top + "/inner\n"));
        assertTrue(recursive.out, recursive.out.contains("\t" + top + "/inner/pol\n"));
        assertTrue(recursive.out, recursive.out.contains("\t" + top + "/" + top + "svc\n"));

        final Cli.Result path = Gateway.run("browse", "--path", "/" + top + "/inner", "--showIds");
        // With --showIds, the header line has the folder's id after a tab, and each child line is
        // its id, a tab and its name.
        assertTrue(path.out, path.out.startsWith("/" + top + "/inner\t" + innerId + "\n"));
        assertTrue(path.out, path.out.contains("\t" + policyId + "\tpol\n"));

        final Cli.Result id = Gateway.run("browse", "--id", topId);
        assertTrue(id.out, id.out.startsWith("/" + top + "\n"));
        assertTrue(id.out, id.out.contains("\tinner\n"));
    }

    @Test
    public void browseRefusesWhatDoesNotExistAndPathWithId() throws Exception {
        final Cli.Result path = Gateway.run("browse", "--path", "/" + top + "/missing");
        assertFalse(path.ok);
        assertTrue(path.err, path.err.contains("/" + top + "/missing"));
        final Cli.Result id = Gateway.run("browse", "--id", "nosuchid");
        assertFalse(id.ok);
        assertTrue(id.err, id.err.contains("nosuchid"));
        // --path and --id together are refused even when each would be valid alone.
        assertFalse(Gateway.run("browse", "--path", "/", "--id", topId).ok);
    }

    @Test
    public void listPrintsIdAndNameOfEachTypeNarrowedByQueryOrProvider() throws Exception {
        // --type takes a comma-separated list, and each printed line is an id, a tab and a name.
        final Cli.Result list = Gateway.run("list", "--type", "FOLDER,SERVICE");
        assertTrue(list.toString(), list.ok);
        assertTrue(list.out, list.out.contains(topId + "\t" + top + "\n"));
        assertTrue(list.out, list.out.contains(serviceId + "\t" + top + "svc\n"));

        // Type names match regardless of case, and the query on the unique name leaves exactly one
        // line.
        final Cli.Result query = Gateway.run("list", "--type", "folder", "--query", "name=" + top);
        assertEquals(topId + "\t" + top, query.out.trim());

        final String user = Gateway.unique("user");
        final String userId = Gateway.create("users", "<User providerId=\"" + Gateway.PROVIDER + "\"><Name>" + user + "</Name></User>");
        final Cli.Result users = Gateway.run("list", "--type", "USER", "--filter", Gateway.PROVIDER);
        assertTrue(users.out, users.out.contains(userId + "\t" + user + "\n"));
        // A provider that owns no users gives empty output rather than an error.
        assertEquals("", Gateway.run("list", "--type", "USER", "--filter", "otherprovider").out.trim());
    }

    @Test
    public void listRefusesUnknownTypesAndFiltersOfTypesWithoutProvider() throws Exception {
        final Cli.Result unknown = Gateway.run("list", "--type", "NOSUCHTYPE");
        assertFalse(unknown.ok);
        assertTrue(unknown.err, unknown.err.contains("NOSUCHTYPE"));
        // --filter with FOLDER is refused, and the error names the type.
        final Cli.Result filter = Gateway.run("list", "--type", "FOLDER", "--filter", Gateway.PROVIDER);
        assertFalse(filter.ok);
        assertTrue(filter.err, filter.err.contains("FOLDER"));
    }

    @Test
    public void wrongCredentialsAndAnUntrustedCertificateAreRefused() throws Exception {
        final String port = String.valueOf(Gateway.port());
        // Cli.run is called directly so each case can choose its own connection options instead of
        // the set that Gateway.run appends.
        final Cli.Result credentials = Cli.run("list", "--type", "FOLDER", "--port", port, "--username", "admin",
                "--plaintextPassword", "wrong", "--trustCertificate");
        assertFalse(credentials.ok);
        assertTrue(credentials.err, credentials.err.contains("Unauthorized"));
        // With the right credentials but no --trustCertificate, the certificate is refused and the
        // error names the option that would accept it.
        final Cli.Result certificate = Cli.run("list", "--type", "FOLDER", "--port", port, "--username", Gateway.USER,
                "--plaintextPassword", Gateway.PASSWORD);
        assertFalse(certificate.ok);
        assertTrue(certificate.err, certificate.err.contains("--trustCertificate"));
    }
}
