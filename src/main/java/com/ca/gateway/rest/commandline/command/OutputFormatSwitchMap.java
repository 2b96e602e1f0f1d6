/*
 * Maps OutputFormat ordinals to fixed numbers once at class load, SINGLEFILE to 1 and DIRECTORY to
 * 2, with any other slot left at 0.
 */
package com.ca.gateway.rest.commandline.command;

class OutputFormatSwitchMap {
    static final int[] ordinalMap = new int[MigrateOutCommand.OutputFormat.values().length];

    static {
        try {
            ordinalMap[MigrateOutCommand.OutputFormat.SINGLEFILE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[MigrateOutCommand.OutputFormat.DIRECTORY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

    }
}
