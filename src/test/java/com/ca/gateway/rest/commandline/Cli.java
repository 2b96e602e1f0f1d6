package com.ca.gateway.rest.commandline;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.commandline.command.Command;
import com.ca.gateway.rest.commandline.command.CommandNotFoundException;
import com.ca.gateway.rest.commandline.command.DefaultOptionsUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Runs the program's commands in this JVM, joined as Main joins them, and keeps what they print.
 * Each run has a new command, as each run of the program has, and is --quiet.
 */
final class Cli {

    static final class Result {
        final boolean ok;
        final String out;
        final String err;

        Result(boolean ok, String out, String err) {
            this.ok = ok;
            this.out = out;
            this.err = err;
        }

        @Override
        public String toString() {
            return (ok ? "ok" : "failed") + "\n--- out:\n" + out + "\n--- err:\n" + err;
        }
    }

    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static final ByteArrayOutputStream err = new ByteArrayOutputStream();

    static {
        // This must be set before Main configures logging in run.
        System.setProperty("gateway.cli.logDir", "target");
        // commands keep the System.err of their creation
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
    }

    private Cli() {
    }

    /**
     * synchronized because the buffers and System.out/err are shared by every run in the JVM.
     */
    static synchronized Result run(String... args) throws Exception {
        // Each result holds only what its own run printed.
        out.reset();
        err.reset();
        final DefaultOptionsUtils optionsUtils = new DefaultOptionsUtils(args);
        final Properties properties = optionsUtils.loadArgProperties();
        Main.loadLoggingConfig(optionsUtils.getLoggingPropertiesFile(properties));
        boolean ok = false;
        try {
            final ParsedCommand parsed = Main.parseCommand(args);
            final Command command = fresh(parsed.getCommand());
            // --quiet is appended after the caller's arguments.
            final String[] commandArgs = Arrays.copyOf(parsed.getArgs(), parsed.getArgs().length + 1);
            commandArgs[commandArgs.length - 1] = "--quiet";
            // runCommand is called only when init succeeds. Either one returning false gives a
            // failed result.
            ok = command.init(commandArgs, properties) && command.runCommand();
        } catch (CommandNotFoundException notFound) {
            // said on standard error
        }
        return new Result(ok, out.toString(StandardCharsets.UTF_8), err.toString(StandardCharsets.UTF_8));
    }

    /**
     * @return a new command of the class of the registered one, as a new run of the program has
     */
    private static Command fresh(Command registered) throws Exception {
        try {
            // A new instance is made so that fields set by init in an earlier run do not carry
            // over. Classes without an APIApplication constructor use their no-argument one.
            return registered.getClass().getConstructor(APIApplication.class).newInstance(new APIApplication());
        } catch (NoSuchMethodException noApplication) {
            return registered.getClass().getConstructor().newInstance();
        }
    }

    /**
     * Starts the program in a JVM of its own, as the launcher does.
     */
    static Process start(File logDir, String... args) throws Exception {
        // The child uses this JVM's java binary and class path.
        final List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--patch-module", "jdk.unsupported=target/stubs", "-Dgateway.cli.logDir=" + logDir,
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).start();
    }
}
