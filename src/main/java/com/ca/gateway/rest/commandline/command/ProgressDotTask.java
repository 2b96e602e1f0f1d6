package com.ca.gateway.rest.commandline.command;

import java.util.TimerTask;

/**
 * Timer task that prints a dot each time it fires, to show progress on the console.
 */
class ProgressDotTask extends TimerTask{
    final private Command command;
    ProgressDotTask(final Command command) {
        this.command = command;
    }

    @Override
    public void run() {
        // Uses print, not println, so successive dots stay on one console line.
        System.out.print(".");
    }
}
