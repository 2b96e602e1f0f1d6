package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands registry holds all available commands as an internal static persistent map.
 *
 */
public class CommandRegistry {
    private static final Map<String, Command> commands = new LinkedHashMap<>();
    private static final APIApplication application = new APIApplication();
    static {
        {
            Command command = new BrowseCommand(application);
            commands.put(command.getCommandLineName(), command);
        }
        {
            Command command = new MigrateOutCommand(application);
            commands.put(command.getCommandLineName(), command);
        }
        {
            Command command = new MigrateInCommand(application);
            commands.put(command.getCommandLineName(), command);
        }
        {
            Command command = new ListCommand(application);
            commands.put(command.getCommandLineName(), command);
        }
        {
            Command command = new ManageMappingsCommand(application);
            commands.put(command.getCommandLineName(), command);
        }
        {
            Command command = new RestmanCommand(application);
            commands.put(command.getCommandLineName(), command);
        }
        {
            Command command = new EncodePasswordCommand();
            commands.put(command.getCommandLineName(), command);
        }
        {
            Command command = new TemplateCommand(application);
            commands.put(command.getCommandLineName(), command);
        }
        {
            Command command = new DetemplateCommand();
            commands.put(command.getCommandLineName(), command);
        }
        {
            Command command = SKMCommandGroup.create(application);
            commands.put(command.getCommandLineName(), command);
        }
    }

    /**
     * Returns an immutable view of all registerered commands.
     * @return  an immutable view of all registerered commands.
     */
    public static @NotNull Collection<Command> getCommands(){
        return Collections.unmodifiableCollection(commands.values());
    }


    /**
     * Returns true iff a commands with the given name was registered with the registry.
     * @param commandName       the command line name of the command to search for.
     * @return  true if a commands with the given name was registered with the registry.
     */
    public static boolean isCommandRegistered(@NotNull String commandName){
        return commands.containsKey(commandName);
    }


    /**
     * Returns the <tt>Command</tt> instance associated with the given <code>commandName</code>, if any.
     *
     * If no <tt>Command</tt> instance is associated with the given <code>commandName</code>
     * then, a null value is returned.
     * @param commandName       the command line name of the command to search for.
     * @return  the <tt>Command</tt> instance associated with the given <code>commandName</code>, if any.
     */
    public static @Nullable Command getCommand(@NotNull String commandName){
        return commands.get(commandName);
    }
}
