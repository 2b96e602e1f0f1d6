package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.commandline.PermissiveParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultOptionsUtils {

    @NotNull
    private final CommandLine commandLine;
    public DefaultOptionsUtils(@NotNull String[] args) throws ParseException {
        Options options = new Options();
        options.addOption(propertiesOption);
        options.addOption(loggingOption);
        this.commandLine = new PermissiveParser().parse(options, args);
    }

    @NotNull
    public Properties loadArgProperties() throws IOException {
        // Load default options from the properties file if one was supplied.
        final Properties properties = new Properties();
        if(commandLine.hasOption(propertiesOption.getLongOpt())) {
            String value = commandLine.getOptionValue(propertiesOption.getLongOpt()).trim();
            if (value != null) {
                try (FileInputStream defaultProperties = new FileInputStream(value)) {
                    properties.load(defaultProperties);
                }
            }
        }
        return properties;
    }

    public @Nullable String getLoggingPropertiesFile(@NotNull final Properties properties){
       return Command.resolveOptionValue(commandLine, properties, loggingOption, null);
    }


    public static void addDefaultOptions(@NotNull Options options){
        options.addOption(propertiesOption);
        options.addOption(loggingOption);
    }

    private static final GMUOption loggingOption = new GMUOption(
            decodeString(toXorChars("y\u0015t*\u001a{\u001dC?\u001ce\u001fa9\u001ap\u0009")),
            decodeString(toXorChars("tZy,\u0005tTf9\u001ayT\u007f\"\u0014r\u0013}*Sv\u0015}+\u001ar\u000fa,\u0007|\u0015}m\u0015|\u0016v")))
    {
        static final long serialVersionUID = -5442978583678176319L;
        private static final String argName = decodeString(toXorChars("lW,O"));
        {
            this.setArgs(1);
            this.setArgName(argName);
        }

        private static char[] toXorChars(String s) {
            char[] sc = s.toCharArray();
            if(sc.length < 2)
                sc[0] ^= 0x3b; // single-character strings carry an extra mask
            return sc;
        }

        private static String decodeString(char[] encodedChars) {
            // each character is XOR-ed with a key cycling over five values
            for (int index = 0; encodedChars.length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 10;
                        break;
                    case 1:
                        key = 62;
                        break;
                    case 2:
                        key = 64;
                        break;
                    case 3:
                        key = 42;
                        break;
                    default:
                        key = 59;
                        break;
                }
                encodedChars[index] = (char) (encodedChars[index] ^ key);
            }
            return new String(encodedChars).intern();
        }
    };

    private static final GMUOption propertiesOption = new GMUOption(
            "",
            decodeString(toXorChars("t\u0008t\u001d\u0001z\nv?\u0007|\u001f`")),
            true,
            decodeString(toXorChars("tZc?\u001ce\u001fa9\u001ap\u00093+\u001ay\u001f3\"\u00155\u0015c9\u001az\u00143;\u0012y\u000fv>S=\u0015c9\u001az\u00143!\u001c{\u001d3#\u0012x\u001f3pSc\u001b\u007f8\u0016<V3?\u0016t\u001e3+\u001cgZr#\n5\u0015c9\u001az\u00143#\u001caZt$\u0005p\u00143\"\u001d5\u000e{(Sv\u0015~ \u0012{\u001e3!\u001a{\u001f"))
    ) {
        static final long serialVersionUID = -7650438302968236619L;
        private static final String argName = decodeString(toXorChars("-\u0010B\u001c"));
        {
            this.setArgName(argName);
        }
        private static char[] toXorChars(String s) {
            char[] sc = s.toCharArray();
            if(sc.length < 2)
                sc[0] ^= 0x47; // single-character strings carry an extra mask
            return sc;
        }

        private static String decodeString(char[] encodedChars) {
            // each character is XOR-ed with a key cycling over five values
            for (int index = 0; encodedChars.length > index; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 121;
                        break;
                    case 2:
                        key = 46;
                        break;
                    case 3:
                        key = 121;
                        break;
                    default:
                        key = 71;
                        break;
                }
                encodedChars[index] = (char) (encodedChars[index] ^ key);
            }
            return new String(encodedChars).intern();
        }
    };

    private static char[] toXorChars(String s) {
        char[] sc = s.toCharArray();
        if(sc.length < 2)
            sc[0] ^= 0x73; // single-character strings carry an extra mask
        return sc;
    }

    private static String decodeString(char[] encodedChars) {
        // each character is XOR-ed with a key cycling over five values
        for (int index = 0; encodedChars.length > index; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 115;
                    break;
            }
            encodedChars[index] = (char) (encodedChars[index] ^ key);
        }
        return new String(encodedChars).intern();
    }

}
