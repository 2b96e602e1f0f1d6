package com.ca.gateway.rest.commandline.command;

/**
 * What the gateway does with an entity of a bundle when it imports it.
 */
public enum ManageMappingsAction {
    /**
     * Each constant has one action name in toMappingAction, e.g. FORCE_NEW gives ForceNew.
     */
    NEW, UPDATE, EXISTING, FORCE_NEW, DELETE, IGNORE, NEW_OR_EXISTING, NEW_OR_UPDATE, DELETE_OR_IGNORE
}
