package com.ca.gateway.rest.commandline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * restman: one REST call to the gateway stand-in.
 */
public class RestmanTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createsReadsAndReportsWhatIsMissing() throws Exception {
        final String name = Gateway.unique("rest");
        final File body = tmp.newFile("folder.xml");
        Files.write(body.toPath(), ("<Folder folderId=\"" + Gateway.ROOT + "\"><Name>" + name + "</Name></Folder>")
                .getBytes(StandardCharsets.UTF_8));

        final Cli.Result created = Gateway.run("restman", "--method", "POST", "--path", "folders", "--body", body.getPath());
        assertTrue(created.toString(), created.ok);
        final Matcher id = Pattern.compile("<Id>(\\w+)</Id>").matcher(created.out);
        assertTrue(created.out, id.find());

        final Cli.Result read = Gateway.run("restman", "--path", "folders/" + id.group(1));
        assertTrue(read.toString(), read.ok);
        assertTrue(read.out, read.out.contains("<Name>" + name + "</Name>"));

        final Cli.Result missing = Gateway.run("restman", "--path", "folders/nosuchid");
        assertFalse(missing.ok);
        assertTrue(missing.err, missing.err.contains("Not Found") && missing.err.contains("nosuchid"));

        assertFalse(Gateway.run("restman", "--path", "folders", "--body", body.getPath()).ok);
    }
}
