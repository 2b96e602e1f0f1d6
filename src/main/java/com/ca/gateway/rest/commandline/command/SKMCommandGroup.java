package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SKMCommandGroup extends CommandGroup {

    private static final String commandLineNameValue = decodeString(toCharArray("'I!"));
    public static final String COMMAND_LINE_NAME = decodeString(toCharArray("'I!"));
    
    private SKMCommandGroup(@NotNull final Collection<Command> commands) {
        super(commands);
    }

    /**
     * Create solution kit manager command group metadata.
     * @param application the application the commands run in.
     * @return a new SKMCommandGroup instance.
     */
    public static SKMCommandGroup create(final APIApplication application) {
        final List<Command> commands = 
                Arrays.<Command>asList(new SKMInstallCommand(application), new SKMUpgradeCommand(application), new SKMUninstallCommand(application));
        return new SKMCommandGroup(commands);
    }

    /**
     * Get the command name used in the command line to run the command.
     *
     * @return the name string.
     */
    @Override
    public String getCommandLineName() {

        return commandLineNameValue;
    }

    private static char[] toCharArray(String value) {
        char [] a = value.toCharArray();
        if(a.length < 2) // single-character values get an extra mask
            a[0] ^= 0x58;
        return a;
    }

    private static String decodeString(char [] a) {
        for(int i = 0, len = a.length; len > i; ++i) {
            a[i] ^= i % 5 == 0 ? 84 : i % 5 == 1 ? 34 :i % 5 == 2 ? 76 :i % 5 == 3 ? 108 : 88 ;
        }
        return new String(a).intern();
    }
}
