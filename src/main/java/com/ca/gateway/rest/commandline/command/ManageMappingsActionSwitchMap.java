/*
 * Builds a table from each ManageMappingsAction constant's ordinal to a fixed number from 1 to 9.
 * The table is filled once when the class loads. A lookup by ordinal then gives the same number
 * whatever order the enum declares its constants in.
 */
package com.ca.gateway.rest.commandline.command;

class ManageMappingsActionSwitchMap {
    /**
     * Sized to the enum's constant count; any slot not set below stays 0, a value none of the
     * listed constants is given.
     */
    static final int[] ordinalMap = new int[ManageMappingsAction.values().length];

    static {
        // Each assignment sits in its own try, so a NoSuchFieldError for one constant skips only
        // that entry and the rest are still set.
        try {
            ordinalMap[ManageMappingsAction.NEW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[ManageMappingsAction.UPDATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[ManageMappingsAction.EXISTING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[ManageMappingsAction.FORCE_NEW.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[ManageMappingsAction.DELETE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[ManageMappingsAction.IGNORE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[ManageMappingsAction.NEW_OR_EXISTING.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[ManageMappingsAction.NEW_OR_UPDATE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[ManageMappingsAction.DELETE_OR_IGNORE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }

    }
}
