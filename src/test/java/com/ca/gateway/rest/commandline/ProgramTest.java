package com.ca.gateway.rest.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ca.gateway.rest.commandline.command.Command;
import com.ca.gateway.rest.commandline.command.TokenCipher;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's start: usage, command lookup, global options, logging; and encodePassword.
 */
public class ProgramTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(java.io.InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void withoutArgumentsUsageNamesEveryCommandAndExitsOne() throws Exception {
        final Process process = Cli.start(tmp.getRoot());
        final String err = read(process.getErrorStream());
        assertEquals(1, process.waitFor());
        for (String name : new String[]{"browse", "migrateOut", "migrateIn", "list", "manageMappings", "restman",
                "encodePassword", "template", "detemplate", "skm"}) {
            assertTrue(err, err.contains("\n" + name + "\n"));
        }
    }

    @Test
    public void unknownCommandIsSaidAndExitsOne() throws Exception {
        final Process process = Cli.start(tmp.getRoot(), "nosuchCommand");
        assertTrue(read(process.getErrorStream()).contains("nosuchCommand"));
        assertEquals(1, process.waitFor());
    }

    @Test
    public void groupWithoutSubCommandListsItsCommands() throws Exception {
        final Cli.Result result = Cli.run("skm");
        assertFalse(result.ok);
        assertTrue(result.err, result.err.contains("install\nupgrade\nuninstall"));
    }

    @Test
    public void helpPrintsTheCommandsOptions() throws Exception {
        final Cli.Result result = Cli.run("browse", "--help");
        assertFalse(result.ok);
        for (String option : new String[]{"--path <path>", "--id <id>", "--recursive", "--showIds", "--host <host>",
                "--port <port>", "--username <name>", "--password <encodedPassword>", "--plaintextPassword <password>",
                "--trustCertificate", "--trustHostname", "--argProperties <file>", "--loggingProperties <file>", "--quiet", "--help"}) {
            assertTrue(result.out, result.out.contains(option));
        }
    }

    @Test
    public void argPropertiesSupplyOptionValuesAndTheLogGoesToItsFile() throws Exception {
        final File properties = tmp.newFile("args.properties");
        Files.write(properties.toPath(), "password=fromFile\n".getBytes(StandardCharsets.UTF_8));
        final File log = new File("target", "gateway-cli.log");
        Files.deleteIfExists(log.toPath());

        final Cli.Result result = Cli.run("encodePassword", "--argProperties", properties.getPath());
        assertTrue(result.toString(), result.ok);
        assertEquals("fromFile", new String(TokenCipher.decrypt(result.out.trim()), StandardCharsets.UTF_8));
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("encodePassword"));
    }

    @Test
    public void loggingPropertiesConfigureTheLog() throws Exception {
        final File log = new File(tmp.getRoot(), "custom.log");
        final File logging = tmp.newFile("logging.properties");
        Files.write(logging.toPath(), ("handlers=java.util.logging.FileHandler\n.level=INFO\n"
                + "java.util.logging.FileHandler.pattern=" + log.getPath() + "\n").getBytes(StandardCharsets.UTF_8));

        assertTrue(Cli.run("encodePassword", "--password", "x", "--loggingProperties", logging.getPath()).ok);
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("encodePassword"));
    }

    @Test
    public void encodePasswordPrintsANewTokenThatDecryptsToThePassword() throws Exception {
        final String first = Cli.run("encodePassword", "--password", "secret").out.trim();
        final String second = Cli.run("encodePassword", "--password", "secret").out.trim();
        assertNotEquals(first, second);
        assertEquals("secret", new String(TokenCipher.decrypt(first), StandardCharsets.UTF_8));
        assertEquals("secret", new String(TokenCipher.decrypt(second), StandardCharsets.UTF_8));
    }

    @Test
    public void encodePasswordWithoutValueReadsStandardInput() throws Exception {
        final Process process = Cli.start(tmp.getRoot(), "encodePassword", "--password", "--quiet");
        try (OutputStream in = process.getOutputStream()) {
            in.write("typed in\n".getBytes(StandardCharsets.UTF_8));
        }
        final String[] lines = read(process.getInputStream()).trim().split("\n");
        assertEquals(0, process.waitFor());
        assertEquals("typed in", new String(TokenCipher.decrypt(lines[lines.length - 1].trim()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFailureWithoutMessageIsReportedAndNotThrown() {
        final Command command = new Command() {
            @Override
            protected void init() {
            }

            @Override
            public String getCommandLineName() {
                return "failing";
            }

            @Override
            protected void run() {
                throw new IllegalStateException();
            }
        };
        assertTrue(command.init(new String[]{"--quiet"}, null));
        assertFalse(command.runCommand());
    }

    @Test(expected = IOException.class)
    public void aTokenWithoutItsSeparatorIsRefused() throws Exception {
        TokenCipher.decrypt(Cli.run("encodePassword", "--password", "secret").out.trim().replace("~", ""));
    }
}
