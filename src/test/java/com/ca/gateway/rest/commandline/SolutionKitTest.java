package com.ca.gateway.rest.commandline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * skm install, upgrade and uninstall against the gateway stand-in.
 */
public class SolutionKitTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * @return a solution kit archive whose bundle makes a folder holding a service
     */
    private File skar(String kitId, String kitName, String folder, String service) throws Exception {
        final String folderId = newId();
        final String serviceId = newId();
        final String bundle = "<Bundle><References>"
                + "<Item><Name>" + folder + "</Name><Id>" + folderId + "</Id><Type>FOLDER</Type><Resource><Folder id=\"" + folderId
                + "\" folderId=\"" + Gateway.ROOT + "\"><Name>" + folder + "</Name></Folder></Resource></Item>"
                + "<Item><Name>" + service + "</Name><Id>" + serviceId + "</Id><Type>SERVICE</Type><Resource><Service id=\"" + serviceId
                + "\"><ServiceDetail folderId=\"" + folderId + "\"><Name>" + service + "</Name><Url>/kit</Url></ServiceDetail></Service></Resource></Item>"
                + "</References><Mappings><Mapping action=\"New\" type=\"FOLDER\" srcId=\"" + folderId + "\"/>"
                + "<Mapping action=\"New\" type=\"SERVICE\" srcId=\"" + serviceId + "\"/></Mappings></Bundle>";
        final File skar = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(skar))) {
            zip.putNextEntry(new ZipEntry("kit.xml"));
            zip.write(("<SolutionKit><Id>" + kitId + "</Id><Name>" + kitName + "</Name><Version>1</Version></SolutionKit>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("bundle.xml"));
            zip.write(bundle.getBytes(StandardCharsets.UTF_8));
        }
        return skar;
    }

    private static String entities() throws Exception {
        return Gateway.run("list", "--type", "FOLDER,SERVICE").out;
    }

    @Test
    public void installUpgradeAndUninstall() throws Exception {
        final String kitId = newId();
        final String kitName = Gateway.unique("kit");
        final Cli.Result install = Gateway.run("skm", "install", "--skar", skar(kitId, kitName, kitName, "first").getPath());
        assertTrue(install.toString(), install.ok);
        assertTrue(install.out, install.out.contains("Solution kit installed"));
        assertTrue(entities().contains("\t" + kitName + "\n"));

        final Cli.Result upgrade = Gateway.run("skm", "upgrade", "--skar", skar(kitId, kitName, kitName, kitName + "second").getPath(),
                "--upgradeId", kitId);
        assertTrue(upgrade.toString(), upgrade.ok);
        assertTrue(entities().contains("\t" + kitName + "second\n"));

        final Cli.Result uninstall = Gateway.run("skm", "uninstall", "--name", kitName);
        assertTrue(uninstall.toString(), uninstall.ok);
        final String left = entities();
        assertFalse(left, left.contains(kitName));
    }

    @Test
    public void upgradingAKitThatIsNotInstalledFails() throws Exception {
        final String kitId = newId();
        final Cli.Result upgrade = Gateway.run("skm", "upgrade", "--skar", skar(kitId, "absent", "absent", "absent").getPath(),
                "--upgradeId", kitId);
        assertFalse(upgrade.ok);
        assertTrue(upgrade.err, upgrade.err.contains("Not Found"));
    }
}
