package com.ca.gateway.rest.commandline;

import com.ca.gateway.rest.commandline.command.Command;

import org.jetbrains.annotations.NotNull;

/**
 * ParsedCommand holds a command found on the command line together with the arguments
 * that follow it.
 *
 */
class ParsedCommand {

    @NotNull
    private final Command command;
    @NotNull
    private final String[] args;

    ParsedCommand(@NotNull Command command, @NotNull String[] args) {
        this.command = command;
        this.args = args;
    }

    @NotNull
    public Command getCommand() {
        return command;
    }

    @NotNull
    public String [] getArgs() {
        return args;
    }
}
