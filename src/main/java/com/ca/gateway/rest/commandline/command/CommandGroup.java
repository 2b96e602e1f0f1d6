package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.commandline.PermissiveParser;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command group is a module containing multiple sub-commands.
 */
public abstract class CommandGroup extends Command {

    /**
     * A map of all commands registered on this group.
     */
    private final Map<String, Command> commandMap = new LinkedHashMap<>();

    /**
     * Construct a command group holding the given sub-commands.
     * @param commands          the commands to register on this group.
     * @throws IllegalArgumentException if two commands share the same command line name.
     */
    protected CommandGroup(@NotNull Collection<Command> commands) {
        for(Command command : commands){
            if(isCommandRegistered(command.getCommandLineName()))
                throw new IllegalArgumentException(messages2[2] + command.getCommandLineName() + messages2[1]
                        + getCommandLineName() + messages2[3]);
            this.commandMap.put(
                    command.getCommandLineName(),
                    command
            );
        }
    }

    /**
     * Returns true iff a commands with the given the <code>commandName</code> was registered on this group.
     * @param commandName       the name of the command initiation option.
     * @return true iff a commands with the given the <code>commandName</code> was registered on this group.
     */
    public final boolean isCommandRegistered(@NotNull String commandName){
        return commandMap.containsKey(commandName);
    }


    /**
     * Returns an immutable view of all registerered commands.
     * @return  an immutable view of all registerered commands.
     */
    public final @NotNull Collection<Command> getCommands(){
        return Collections.unmodifiableCollection(this.commandMap.values());
    }

    /**
     * Returns the command registered on this family and named as the given <code>commandName</code>.
     *
     * If this group has no command named as <code>commandName</code>, then null is returned.
     *
     * @param commandName       the name of the command to retrieve.
     * @return  the command matching the given <code>commandName</code>.
     */
    public final @Nullable Command getCommand(@NotNull String commandName){
        return commandMap.get(commandName);
    }

    /**
     * Finds the sub-command named by the first of the given module arguments.
     *
     * If no argument was given, only the help option was given, or the first argument names no registered
     * command, the available command names are printed and a {@link CommandNotFoundException} is thrown.
     *
     * @param args  the module arguments
     * @return  the corresponding command object.
     * @throws CommandNotFoundException if no command could be selected.
     */
    public final @NotNull Command findCommand(@NotNull String[] args) throws CommandNotFoundException {
        // No sub-command was given
        if(args.length < 1){
            logger.log(Level.INFO, messages2[4] + this.getCommandLineName() + messages2[9]);

            this.printCommandNames(String.format(messages2[7], this.getCommandLineName()));

            throw new CommandNotFoundException();
        }
        // -h || --help may be the only argument, so print help.
        if(args.length == 1) {
            CommandLineParser parser = new PermissiveParser();
            try {
                Options options = new Options();
                options.addOption(helpOpt);
                CommandLine commandLine = parser.parse(options, args);
                // If only the help option was provided, print all registered commands.
                if (commandLine.hasOption(helpOpt.getLongOpt())) {
                    this.printCommandNames(String.format(messages2[6], this.getCommandLineName()));
                    throw new CommandNotFoundException();
                }

            } catch (ParseException e) {
                err.println(messages2[5] + e.getMessage());
                throw new CommandNotFoundException();
            }
        }
        Command command = this.getCommand(args[0]);

        if(command == null){
            this.printCommandNames(String.format(messages2[8], this.getCommandLineName(), args[0], this.getCommandLineName()));
            throw new CommandNotFoundException();
        }else
            return command;
    }

    private void printCommandNames(@NotNull String headLine){
        err.println(headLine);
        for(Command command : this.getCommands())
            err.println(command.getCommandLineName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void init() {
        throw new IllegalStateException(messages2[0]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void run() throws Exception {
        throw new IllegalStateException(messages2[11]);
    }


    /**
     * <p>
     * <b>This operation is not applicable on command groups !</b>
     * </p>
     * Unlike commands, a group has no running action. Hence, requesting a running operation
     * on a group is invalid and it will result in an {@link IllegalStateException}
     * @return never returns normally.
     */
    @Override
    public final boolean runCommand() {
        throw new IllegalStateException(messages2[10]);
    }

    static final String labelOne, labelTwo, labelThree;
    private static final String[] messages2;

    static {
        messages2 = new String[12];
        labelOne = decodeString(toXorChars("E\u000b@NP"));
        labelTwo = decodeString(toXorChars("A\u0016BVAL\u001d"));
        labelThree = decodeString(toXorChars("A\u0016BVAL\u001d\\"));
        messages2[0] = decodeString(toXorChars("cYLTMO\u0018A_\u0000E\u000b@NP\u0002\u001aNUNM\r\u000fYE\u0002\u0010ARTK\u0018CRZG\u001d"));
        messages2[1] = decodeString(toXorChars("\u0002\u0010\\\u001bRG\u001eFHTG\u000bJ_\u0000V\u000eFXE\u0002\u0010A\u001bTJ\u001c\u000f\\RM\u000c_\u001b"));
        messages2[2] = decodeString(toXorChars("v\u0011J\u001bCM\u0014BZNFY"));
        messages2[3] = decodeString(toXorChars(","));
        messages2[4] = decodeString(toXorChars("l\u0016\u000fHU@TLTMO\u0018A_\u0000E\u0010Y^N\u0002\r@\u001b"));
        messages2[5] = decodeString(toXorChars("a\u0016ZWD\u0002\u0017@O\u0000R\u0018]HE\u0002\rG^\u0000C\u000bHNMG\u0017[H\u001a\u0002"));
        messages2[6] = decodeString(toXorChars("v\u0011J\u001bCM\u0014BZNF\n\u000fTF\u0002\\\\\u001bAP\u001c\u0015"));
        messages2[7] = decodeString(toXorChars("l\u0016\u000fXOO\u0014NUD\u0002\u001eFMELW\u000foHGYLTMO\u0018A_S\u0002\u0016I\u001b\u0005QYNIE\u0018"));
        messages2[8] = decodeString(toXorChars("\u0007\n\u000fSAQYAT\u0000A\u0016BVAL\u001d\u000f\u001eS\u000cY{SE\u0002\u001a@VMC\u0017KH\u0000M\u001f\u000f\u001eS\u0002\u0018]^\u001a"));
        messages2[9] = decodeString(toXorChars("\u000eYCRSV\u0010A\\\u0000K\r\\\u001bCM\u0014BZNF\n"));
        messages2[10] = decodeString(toXorChars("cYLTMO\u0018A_\u0000E\u000b@NP\u0002\u001aNUNM\r\u000fYE\u0002\u000bZU\u0000K\r\\^LDB\u000fIULY@UE\u0002\u0016I\u001bIV\n\u000fXOO\u0014NUDQ"));
        messages2[11] = decodeString(toXorChars("cYLTMO\u0018A_\u0000E\u000b@NP\u0002\u0011NH\u0000L\u0016[SIL\u001e\u000fOO\u0002\u000bZU"));
    }

    private static final Logger logger = Logger.getLogger(CommandGroup.class.getName());

    private static char[] toXorChars(String s) {
        char[] sc = s.toCharArray();
        if (sc.length < 2)
            sc[0] ^= 1 << 5; // single-character strings carry an extra mask
        return sc;
    }

    private static String decodeString(char[] encodedChars) {
        // each character is XOR-ed with a key cycling over five values
        for (int index = 0; encodedChars.length > index; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 32;
                    break;
            }
            encodedChars[index] = (char) (encodedChars[index] ^ key);
        }
        return new String(encodedChars).intern();
    }
}
