package com.ca.gateway.rest.commandline;

import com.ca.gateway.rest.commandline.command.Command;
import com.ca.gateway.rest.commandline.command.CommandGroup;
import com.ca.gateway.rest.commandline.command.CommandNotFoundException;
import com.ca.gateway.rest.commandline.command.CommandRegistry;
import com.ca.gateway.rest.commandline.command.DefaultOptionsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Main {

    private static Logger logger = Logger.getLogger(Main.class.toString());

    private static final String banner;

    private static final int EXIT_OK = 0;
    private static final int EXIT_ERROR = 1;

    private static final String[] messages;

    static {
        banner = xorDecode(toXorBuffer("e:%q\u0002C\"qy\u0014L:6q\u0018G5%4\u0016M6<u\u001bFv=}\u001bG{%{\u001aN"));
        messages = new String[]{
                xorDecode(toXorBuffer("w(0s\u0010\u0018{mw\u001aO60z\u0011\u001c{\n{\u0005V2>z\u0006\u007f`q`\u001dG{2{\u0018O:?p\u0006\u0002:#qO")),
                xorDecode(toXorBuffer("l4qw\u001aO60z\u0011\u0002<8b\u0010L")),
                xorDecode(toXorBuffer("a4$x\u0011\u00025>`UN40pUV344\u0019M<6}\u001bE{2{\u001bD26a\u0007C/8{\u001b\u0018{")),
                xorDecode(toXorBuffer("a4$x\u0011\u00025>`UN40pUV344\u0014P<$y\u0010L/qd\u0007M+4f\u0001K>\".U")),
                xorDecode(toXorBuffer("g)#{\u0007\u0018{")),
                xorDecode(toXorBuffer("k5'u\u0019K?q{\u0005V2>z\u0006\u0018{")),
                xorDecode(toXorBuffer("w5:z\u001aU5qw\u001aO60z\u0011\u0018{")),
                xorDecode(toXorBuffer("N46s\u001cL<\u007fd\u0007M+4f\u0001K>\""))
        };
    }

    public static void main(String [ ] args) {

        if (args.length < 1) {
            try {
                loadLoggingConfig(null);
            } catch (ParseException | IOException | NullPointerException ignorable) {
                // Ignore exceptions
            }
            logger.log(Level.INFO, messages[1]);
            printUsage();
            System.exit(EXIT_ERROR);
        }

        /*
         * Process global options
         */
        DefaultOptionsUtils optionsUtils;
        try {
            optionsUtils = new DefaultOptionsUtils(args);
        } catch (ParseException parseException) {
            System.err.println(messages[5] + parseException.getMessage());
            System.exit(EXIT_ERROR);
            return;
        }

        /*
         * Load properties file
         */
        Properties properties;
        try {
            properties = optionsUtils.loadArgProperties();
        } catch (IOException e) {
            System.err.println(messages[3] + e.getMessage());
            System.exit(EXIT_ERROR);
            return;
        }

        /*
         * Process global options which override properties defaults.
         * For now only logging.
         */
        try {
            loadLoggingConfig(optionsUtils.getLoggingPropertiesFile(properties));
        } catch (ParseException | IOException | NullPointerException e) {
            System.err.println(messages[2] + e.getMessage());
            System.exit(EXIT_ERROR);
        }

        /*
         * Find command
         */
        ParsedCommand parsedCommand;
        try {
            parsedCommand = parseCommand(args);

            Command command = parsedCommand.getCommand();
            try {
                if (command.init(parsedCommand.getArgs(), properties)) {
                    System.exit(command.runCommand() ? EXIT_OK : EXIT_ERROR);
                }
                // falls through here because of an error
            } catch (Exception e) {
                System.err.println(messages[4] + e.getMessage());
                System.exit(EXIT_ERROR);
            }
        } catch (CommandNotFoundException ignorable) {
            System.exit(EXIT_ERROR);
        }
        // Reached only if System.exit returns
        System.exit(EXIT_ERROR);
    }

    @NotNull
    static ParsedCommand parseCommand(@NotNull String [] args) throws CommandNotFoundException {
        // Find command
        Command command = CommandRegistry.getCommand(args[0]);
        while (command instanceof CommandGroup) {
            CommandGroup commandGroup = (CommandGroup) command;
            args = dropFirstArg(args);
            command = commandGroup.findCommand(args);
        }
        if (command == null) {
            System.err.println(messages[6] + args[0]);
            printUsage();
            throw new CommandNotFoundException();
        }
        args = dropFirstArg(args);
        return new ParsedCommand(command, args);
    }

    @NotNull
    private static String[] dropFirstArg(@NotNull String[] args) {
        if (args.length > 0) {
            String[] newArgs = new String[args.length - 1];
            System.arraycopy(args, 1, newArgs, 0, args.length - 1);
            return newArgs;
        }
        return new String[0];
    }

    static void loadLoggingConfig(@Nullable String loggingPropertiesFileOrNull)
            throws ParseException, IOException {

        InputStream is;

        if (loggingPropertiesFileOrNull != null) {
            is = new FileInputStream(new File(loggingPropertiesFileOrNull));
        } else {
            is = Main.class.getResourceAsStream(messages[7]);
        }
        try (InputStream in = is) {
            LogManager.getLogManager().readConfiguration(in);
        }
    }

    private static void printUsage() {
        System.err.println(messages[0]);

        for (Command command : CommandRegistry.getCommands()) {
            System.err.println(command.getCommandLineName());
        }
    }

    private static char[] toXorBuffer(String string) {
        char[] xorBuffer = string.toCharArray();
        if (xorBuffer.length < 2) {
            xorBuffer[0] = (char) (xorBuffer[0] ^ (byte) 0x75);
        }
        return xorBuffer;
    }

    private static String xorDecode(@NotNull char[] buffer) {
        for (int bufferIndex = 0; bufferIndex < buffer.length; ++bufferIndex) {
            char xorDecode;
            switch (bufferIndex % 5) {
                case 0:
                    xorDecode = '\"';
                    break;
                case 1:
                    xorDecode = '[';
                    break;
                case 2:
                    xorDecode = 'Q';
                    break;
                case 3:
                    xorDecode = '\u0014';
                    break;
                default:
                    xorDecode = 'u';
            }
            buffer[bufferIndex] = (char) (buffer[bufferIndex] ^ xorDecode);
        }
        return new String(buffer).intern();
    }
}
