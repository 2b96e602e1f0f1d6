package com.ca.gateway.rest.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * migrateIn against the gateway stand-in.
 */
public class MigrateInTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String top;
    private String topId;
    private String serviceId;

    /**
     * Creates a folder with a service, exports it, and deletes the service (and the folder if asked).
     */
    private File exported(String format, boolean deleteFolder) throws Exception {
        top = Gateway.unique("in");
        topId = Gateway.folder(top, Gateway.ROOT);
        serviceId = Gateway.service(top + "svc", topId);
        final File bundle = Gateway.export(new File(tmp.getRoot(), "bundle"), topId, format);
        Gateway.delete("services/" + serviceId);
        if (deleteFolder) {
            Gateway.delete("folders/" + topId);
        }
        return bundle;
    }

    private File results() {
        return new File(tmp.getRoot(), "results.xml");
    }

    @Test
    public void importsABundleFile() throws Exception {
        final File bundle = exported("singleFile", true);
        final Cli.Result result = Gateway.run("migrateIn", "--bundle", bundle.getPath(), "--results", results().getPath());
        assertTrue(result.toString(), result.ok);
        assertEquals("CreatedNew", Gateway.outcome(results(), serviceId));
        final String list = Gateway.run("list", "--type", "FOLDER,SERVICE").out;
        assertTrue(list, list.contains(topId + "\t" + top + "\n"));
        assertTrue(list, list.contains(serviceId + "\t" + top + "svc\n"));
    }

    @Test
    public void dependenciesSelectOneEntityOfADirectoryAndWhatItNeeds() throws Exception {
        top = Gateway.unique("in");
        topId = Gateway.folder(top, Gateway.ROOT);
        serviceId = Gateway.service("one", topId);
        final String otherId = Gateway.service("other", topId);
        final File bundle = Gateway.export(new File(tmp.getRoot(), "bundle"), topId, "directory");
        Gateway.delete("services/" + serviceId);
        Gateway.delete("services/" + otherId);

        final Cli.Result result = Gateway.run("migrateIn", "--bundle", bundle.getPath(), "--results", results().getPath(),
                "--dependencies", top + "/one.service.xml");
        assertTrue(result.toString(), result.ok);
        assertEquals("CreatedNew", Gateway.outcome(results(), serviceId));
        assertEquals("UsedExisting", Gateway.outcome(results(), topId));
        assertNull(Gateway.outcome(results(), Gateway.ROOT));
        assertNull(Gateway.outcome(results(), otherId));
    }

    @Test
    public void aTestImportAnswersAndChangesNothing() throws Exception {
        final File bundle = exported("singleFile", false);
        final Cli.Result result = Gateway.run("migrateIn", "--bundle", bundle.getPath(), "--results", results().getPath(),
                "--skipUpdate", "true", "--overwrite");
        assertTrue(result.toString(), result.ok);
        assertEquals("CreatedNew", Gateway.outcome(results(), serviceId));
        assertEquals("UpdatedExisting", Gateway.outcome(results(), topId));
        assertEquals("", Gateway.run("list", "--type", "SERVICE", "--query", "name=" + top + "svc").out.trim());
    }

    @Test
    public void folderPathNamesTheFolderThatReceivesTheBundleAndIsCreated() throws Exception {
        final File bundle = exported("singleFile", true);
        final String target = Gateway.unique("target");
        final Cli.Result result = Gateway.run("migrateIn", "--bundle", bundle.getPath(), "--results", results().getPath(),
                "--folderPath", "/" + target + "/sub");
        assertTrue(result.toString(), result.ok);
        final Cli.Result browse = Gateway.run("browse", "--path", "/" + target + "/sub/" + top);
        assertTrue(browse.toString(), browse.out.contains("\t" + top + "svc\n"));
    }

    @Test
    public void templateReferencesAreRefusedUnlessDetemplatedOrUnchecked() throws Exception {
        final File bundle = exported("singleFile", false);
        final String xml = new String(Files.readAllBytes(bundle.toPath()), StandardCharsets.UTF_8);
        Files.write(bundle.toPath(), xml.replace("/" + top + "svc<", "${serviceUrl}<").getBytes(StandardCharsets.UTF_8));
        final Cli.Result refused = Gateway.run("migrateIn", "--bundle", bundle.getPath(), "--results", results().getPath());
        assertFalse(refused.ok);
        assertTrue(refused.err, refused.err.contains("template references"));

        final File properties = tmp.newFile("values.properties");
        Files.write(properties.toPath(), "serviceUrl=/restored\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(Gateway.run("migrateIn", "--bundle", bundle.getPath(), "--results", results().getPath(),
                "--properties", properties.getPath(), "--skipUpdate", "true").ok);
        assertTrue(Gateway.run("migrateIn", "--bundle", bundle.getPath(), "--results", results().getPath(),
                "--noTemplateCheck", "--skipUpdate", "true").ok);
    }

    @Test
    public void aFailingMappingFailsTheImportWithTheReason() throws Exception {
        final File bundle = exported("singleFile", false);
        final File mappings = tmp.newFile("mappings.xml");
        Files.write(mappings.toPath(), ("<Mappings><Mapping action=\"Existing\" type=\"SERVICE\" srcId=\""
                + serviceId + "\"/></Mappings>").getBytes(StandardCharsets.UTF_8));
        final Cli.Result result = Gateway.run("migrateIn", "--bundle", bundle.getPath(), "--results", results().getPath(),
                "--mappings", mappings.getPath());
        assertFalse(result.ok);
        assertTrue(result.err, result.err.contains("Conflict") && result.err.contains("TargetNotFound"));
        assertEquals("TargetNotFound", Gateway.outcome(results(), serviceId));
    }
}
