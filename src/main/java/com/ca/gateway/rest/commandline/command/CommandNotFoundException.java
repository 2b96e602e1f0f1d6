package com.ca.gateway.rest.commandline.command;

/**
 * This exception is thrown in case a command was not found by an arguments parser.
 */
public class CommandNotFoundException extends Exception{
    /**
     * Serial version UID
     */
    static final long serialVersionUID = -8662484198903167297L;
}
