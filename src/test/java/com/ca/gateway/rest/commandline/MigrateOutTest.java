package com.ca.gateway.rest.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.gateway.rest.api.Bundle;
import com.ca.gateway.rest.api.ItemReferenceType;
import com.ca.gateway.rest.api.ManagedObjectUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.xml.transform.stream.StreamSource;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * migrateOut against the gateway stand-in, in both formats.
 */
public class MigrateOutTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String top;
    private static String topId;
    private static String innerId;
    private static String serviceId;

    @BeforeClass
    public static void createTree() throws Exception {
        top = Gateway.unique("out");
        topId = Gateway.folder(top, Gateway.ROOT);
        innerId = Gateway.folder("inner", topId);
        serviceId = Gateway.service("svc", innerId);
    }

    @Test
    public void singleFileHoldsTheFolderItsContentsAndAncestors() throws Exception {
        final File file = new File(tmp.getRoot(), "bundle.xml");
        final Cli.Result result = Gateway.run("migrateOut", "--folder", topId, "--dest", file.getPath());
        assertTrue(result.toString(), result.ok);
        assertTrue(result.out, result.out.contains(file.getPath()));

        final Bundle bundle = (Bundle) ManagedObjectUtils.unmarshal(Bundle.class, new StreamSource(file));
        final Set<String> ids = new HashSet<>();
        for (ItemReferenceType item : bundle.getReferences().getItem()) {
            ids.add(item.getType() + item.getId());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("FOLDER" + Gateway.ROOT, "FOLDER" + topId,
                "FOLDER" + innerId, "SERVICE" + serviceId)), ids);
        assertEquals(4, bundle.getMappings().getMapping().size());
    }

    @Test
    public void directoryMirrorsTheFolderTree() throws Exception {
        final File dir = new File(tmp.getRoot(), "bundle");
        final Cli.Result result = Gateway.run("migrateOut", "--folderName", "/" + top, "--format", "directory",
                "--dest", dir.getPath());
        assertTrue(result.toString(), result.ok);
        for (String file : new String[]{"mappings.xml", "dependencies.xml", "policies/" + top + ".folder.xml",
                "policies/" + top + "/inner.folder.xml", "policies/" + top + "/inner/svc.service.xml"}) {
            assertTrue(file, new File(dir, file).isFile());
        }
        assertTrue(new File(dir, "artifacts").isDirectory());
        assertTrue(new String(Files.readAllBytes(new File(dir, "dependencies.xml").toPath())).contains(serviceId));
    }

    @Test
    public void aSelectionThatIsMissingOrMatchesNothingIsAnError() throws Exception {
        final String dest = new File(tmp.getRoot(), "none.xml").getPath();
        assertFalse(Gateway.run("migrateOut", "--dest", dest).ok);
        assertFalse(Gateway.run("migrateOut", "--folderName", "/" + top + "/missing", "--dest", dest).ok);
        final Cli.Result service = Gateway.run("migrateOut", "--service", "nosuchid", "--dest", dest);
        assertFalse(service.ok);
        assertTrue(service.err, service.err.contains("Not Found"));
    }
}
