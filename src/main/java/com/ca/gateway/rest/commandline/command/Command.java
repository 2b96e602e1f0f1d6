package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.api.ExceptionUtils;
import com.ca.gateway.rest.api.response.ResponseParser;
import com.ca.gateway.rest.api.response.RestmanResponseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Command {
    private static final Logger logger = Logger.getLogger(Command.class.getName());
    private static final int DEFAULT_HELP_CHAR_WIDTH = 100;

    protected static final GMUOption helpOpt = new GMUOption(decodeString(toCharArray("+\u001dq\u001e")), decodeString(toCharArray("3\nt\u0000(c\u000cu\u000b|6\u000b|\u00099c\u0017{N(+\u0011nN?,\u0015p\u000f2'")));
    private static final GMUOption quietOpt = new GMUOption(decodeString(toCharArray("2\rt\u000b(")), decodeString(toCharArray("'\u0017=\u000037Xm\u001c5-\u000c=\u001a4&Xm\u001c3$\nx\u001d/c\u001cr\u001a/")));
    private static final String placeholder = decodeString(toCharArray("5\u0019q\u001b9"));
    protected static final String ERROR_ALREADY_CONNECTED = decodeString(toCharArray("\u0002\u0014o\u000b='\u0001=\r3-\u0016x\r(&\u001c"));

    @NotNull
    private CommandLine parsedLine;
    @NotNull
    private final Properties extraProperties = new Properties();

    @NotNull
    protected PrintStream out;

    @NotNull
    protected PrintStream err;
    protected ResponseParser responseParser;

    @NotNull
    protected ByteArrayOutputStream baos;

    protected Command() {
        err = System.err;
        baos = new ByteArrayOutputStream();
        out = new PrintStream(baos);
        responseParser = new ResponseParser();
    }

    /**
     * Initialize the command.
     *
     * @param args arguments for the command
     * @param extraProperties extra properties for the command
     * @return false if the args could not be parsed, help was requested or initialization failed
     */
    public final boolean init(@NotNull final String[] args,@Nullable final Properties extraProperties) {
        final Options options = getOptions();
        CommandLineParser parser = createCommandLineParser();
        try {
            parsedLine = parser.parse(options, args);
        } catch (ParseException | IllegalArgumentException e) {
            printUsage(messages[11] + e.getMessage(), options);
            return false;
        }
        if (parsedLine.hasOption(helpOpt.getLongOpt())) {
            printUsage(null, options);
            return false;
        }
        if(extraProperties != null) {
            this.extraProperties.putAll(extraProperties);
        }
        quiet = hasOption(quietOpt);
        try {
            init();
        } catch (IllegalArgumentException e) {
            printUsage(messages[12] + e.getMessage(), options);
            return false;
        }
        return true;
    }

    /**
     * Create the command line parser. By default, this creates a {@link org.apache.commons.cli.BasicParser}.
     * Subclasses may override this to return custom parsers.
     *
     * @return the CommandLineParser to use
     */
    @NotNull
    protected CommandLineParser createCommandLineParser() {
        return new BasicParser();
    }

    /**
     * Return the width of the console. Used by usage output. By default, returns a width of 100. Subclasses may
     * override this.
     *
     * @return the width of the console for displaying usage help
     */
    protected int getHelpCharWidth() {
        return DEFAULT_HELP_CHAR_WIDTH;
    }

    private void printUsage(@Nullable String message, @NotNull Options options) {
        if (message != null) {
            err.println(message);
        }

        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp(new PrintWriter(out, true), getHelpCharWidth(), getCommandLineName(), null,
                options, 1, 3, null, true);
        try {
            baos.writeTo(System.out);
        } catch (IOException io) {
            logger.log(Level.WARNING, messages[13] + io.getMessage(), io);
        }
    }

    /**
     * Return true if the command line or the extra properties contain the long name of the given option.
     */
    protected boolean hasOption(Option opt) {
        try {
            return parsedLine.hasOption(opt.getLongOpt()) || extraProperties.containsKey(opt.getLongOpt());
        } catch (IllegalArgumentException e) {
            throw (e);
        }
    }

    /**
     * Retrieves an option based on processing in the following order: <br>
     * 1. Actual command line parameters <br> 2. Command properties<br> 3. Returns null<br>
     *
     * @param opt Option to retrieve
     * @return Option value or null
     */
    protected String getOptionValue(@NotNull Option opt) {
        return getOptionValue(opt, null);
    }

    /**
     * Retrieves an option based on processing in the following order: <br>
     * 1. Actual command line parameters <br> 2. Command properties<br> 3. Default Option value (if given)<br>
     *
     * @param opt Option to retrieve
     * @param defaultValue Option value if not found in parms or properties
     * @return Option value or defaultValue
     */
    protected String getOptionValue(@NotNull final Option opt, @Nullable final String defaultValue) {
        return resolveOptionValue(parsedLine, extraProperties, opt, defaultValue);
    }

    @Contract("_, _, _, !null -> !null")
    static String resolveOptionValue(@NotNull final CommandLine parsedLine, @NotNull final Properties extraProperties,
                                     @NotNull final Option opt, @Nullable final String defaultValue) {
        String optionValue;

        if (parsedLine.hasOption(opt.getLongOpt())) {
            //get from parms
            optionValue = parsedLine.getOptionValue(opt.getLongOpt());
        } else if (extraProperties.containsKey(opt.getLongOpt())) {
            //get from properties
            optionValue = extraProperties.getProperty(opt.getLongOpt());
        } else {
            optionValue = defaultValue;
        }

        if (optionValue!=null) {
            optionValue = optionValue.trim();
        }

        return optionValue;
    }

    /**
     * Retrieves an array of Option values based on processing in the following order: <br>
     * 1. Actual command line parameters <br> 2. Command properties<br> 3. Returns null<br>
     *
     * @param opt Option to retrieve
     * @return Option values or null
     */

    protected String[] getOptionValues(Option opt) {
        return getOptionValues(opt, null);
    }
   
    protected String[] getOptionValues(Option opt, String[] defaultValue) {
        String[] optionValue;

        if (parsedLine.hasOption(opt.getLongOpt())) {
            //get from parms
            optionValue = parsedLine.getOptionValues(opt.getLongOpt());
        } else if (extraProperties.containsKey(opt.getLongOpt())) {
            //get from properties
            optionValue = extraProperties.getProperty(opt.getLongOpt()).split(",");
        } else {
            optionValue = defaultValue;
        }

        if (optionValue != null) {
            for (int i = 0; i < optionValue.length; i++) {
                optionValue[i] = optionValue[i].trim();
            }
        }

        return optionValue;
    }

    @Nullable
    protected Properties getOptionProperties(@NotNull Option opt) {
        return getOptionProperties(opt, null);
    }

    @Nullable
    protected Properties getOptionProperties(@NotNull Option opt, @Nullable Properties defaultValue) {
        final String longOpt = opt.hasLongOpt() ? opt.getLongOpt() : opt.getOpt();
        Properties answer = parsedLine.hasOption(longOpt) ? parsedLine.getOptionProperties(longOpt) : defaultValue;
        if (answer != null) {
            //trim the property values
            Set<String> names = answer.stringPropertyNames();
            for (String name : names) {
                String value = answer.getProperty(name);
                if (value != null) answer.setProperty(name, value.trim());
            }
        }
        return answer;
    }

    protected Integer getIntegerValue(Option opt) throws IllegalArgumentException{
        Integer result = null;
        String optValue = getOptionValue(opt);
        if ( optValue != null) {
            try {
                result = Integer.parseInt(optValue);
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException( optValue + messages[3], nfe);
            }
        }
        return result;
    }

    protected abstract void init();

    /**
     * Get the name of the command for the command line prompt and usage.
     *
     * @return the name of the commond
     */
    public abstract String getCommandLineName();

    /**
     * Subclasses should override this to provide implementation for running the command.
     *
     * @throws Exception if there was an error command.
     */
    protected abstract void run() throws Exception;

    /**
     * Get the command line Options.
     * 
     * @return the options for the command. 
     */
    protected Options getOptions() {
        final Options options = new Options();

        options.addOption(helpOpt);
        options.addOption(quietOpt);
        DefaultOptionsUtils.addDefaultOptions(options);

        return options;
    }

    /**
     * Calls {@link #run()} for the command implementation. This is an error wrapper around {@link #run()} - it will
     * catch any exception from {@link #run()} and print an error message. Subclasses should override {@link #run()}
     * instead of this method.
     *
     * @return false if there was an error
     */
    public boolean runCommand() {
        try {
            startProgressTimer();
            logger.log(Level.INFO, messages[1] + getCommandLineName());
            run();
            stopProgressTimer();
            if (!quiet) System.out.println();
            baos.writeTo(System.out);
            return true;
        } catch (Throwable e) {
            logger.log(Level.WARNING, messages[0], e);
            stopProgressTimer();
            this.err.println(buildErrorMessage(e));
            if (e instanceof ParseException) {
                printUsage(null, getOptions());
            }
            return false;
        }
    }

    private String buildErrorMessage(Throwable e) {
        String errorDesc = e.getMessage(); //default to message
        String errorDetail=null;
        if (e instanceof WebApplicationException) {
            Response resp = ((WebApplicationException) e).getResponse();
            errorDesc = resp.getStatusInfo().getReasonPhrase();
            errorDetail = responseParser.parseErrorDetail(resp);
        } else if (e instanceof RestmanResponseException) {
                Response resp = ((RestmanResponseException) e).getResponse();
                errorDesc = resp.getStatusInfo().getReasonPhrase();
                errorDetail = responseParser.parseErrorDetail(resp);
        } else if (ExceptionUtils.causedBy(e, SSLException.class)) {
            errorDesc = messages[9];
        } else if (ExceptionUtils.causedBy(e, IllegalStateException.class)) {
            IllegalStateException exp = (IllegalStateException) ExceptionUtils.getCauseIfCausedBy(e, IllegalStateException.class);
            errorDesc = exp.toString();
            if(messages[4].equalsIgnoreCase(e.getMessage())){
                errorDesc = messages[6];
            }
        } else if (e instanceof ProcessingException) {
            if (ExceptionUtils.unnestToRoot(e) != e) {
                errorDesc = ExceptionUtils.unnestToRoot(e).getMessage();
            }
        }
        if (!quiet) System.out.println();
        StringBuilder builder = new StringBuilder();
        builder.append(messages[5]);
        if (errorDesc != null) {
            builder.append(messages[7]).append(errorDesc);
        }
        if (errorDetail != null) {
            builder.append(messages[8]).append(errorDetail);
        }
        return builder.toString();
    }


    @NotNull private final Timer progressTimer = new Timer(messages[14] + getClass().getName());
    private void startProgressTimer() {
        if (quiet) return;

        System.out.print(messages[2]);
        progressTimer.scheduleAtFixedRate(new ProgressDotTask(this), 0, 500);
    }

    private boolean quiet;

    private void stopProgressTimer() {
        if (quiet) return;

        progressTimer.purge();
        progressTimer.cancel();
    }

    protected String asString(List objects) {
        if (objects.isEmpty()) return "";

        final StringBuilder result = new StringBuilder();
        for ( final Object object : objects) {
            result.append( object ).append( messages[10] );
        }
        return result.substring(0, result.length() - 2);
    }

    /**
     * set error output stream
     * @param err PrintStream
     */
    protected void setErr(@NotNull PrintStream err) {
        this.err = err;
    }

    /**
     * set standard output stream
     * @param out PrintStream
     */
    protected void setOut(@NotNull PrintStream out) {
        this.out = out;
    }

    protected void setResponseParser(ResponseParser responseParser) {
        this.responseParser = responseParser;
    }

    private static final String[] messages = new String[15];

    private static char[] toCharArray(String str){
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[ 0 ] ^= '\\';
        }
        return chars;
    }

    private static String decodeString(char[] encodedChars){
        for (int i = 0, len = encodedChars.length; len > i; i++) {
            encodedChars[i] ^= (byte)(i%5 == 0 ? 'C':( i%5==1 ? 'x':(i%5==2 ? '\u001D':(i%5 ==3 ? 'n' : '\\'))));
        }
        return new String(encodedChars).intern();
    }

    static {
        messages[0] = decodeString(toCharArray("\u0017\u0010xN?,\u0015p\u000f2'X{\u000f5/\u001dy"));
        messages[1] = decodeString(toCharArray("\u0011\rs\u00005-\u001f=\u001a4&X~\u00011.\u0019s\n|"));
        messages[2] = decodeString(toCharArray("\u0014\u0017o\u00055-\u001f"));
        messages[3] = decodeString(toCharArray("c\u0011nN2,\u000c=\u000f|4\u0010r\u00029c\u0016h\u0003>&\n"));
        messages[4] = decodeString(toCharArray("\u0002\u0014o\u000b='\u0001=\r3-\u0016x\r(&\u001c"));
        messages[5] = decodeString(toCharArray("\u0006\no\u0001."));
        messages[6] = decodeString(toCharArray("\u0000\u0017h\u00028c\u0016r\u001a| \u0017s\u00009 \u000c=\u001a3c\u000cu\u000b|$\u0019i\u000b+\"\u0001"));
        messages[7] = decodeString(toCharArray("yX"));
        messages[8] = decodeString(toCharArray("mXY\u000b(\"\u0011q\u001dfc"));
        messages[9] = decodeString(toCharArray("\u0000\u0017h\u00028c\u0016r\u001a|.\u0019v\u000b|\"XI\"\u000fc\u001br\u00002&\u001bi\u00073-Xi\u0001|7\u0010xN;\"\u000cx\u0019=:B=\u0007(0X~\u000b.7\u0011{\u0007?\"\u000cxN50Xs\u0001(c\u000co\u001b/7\u001dyN31Xt\u001a/c\u0010r\u001d(c\u0016|\u00039c\u001cr\u000b/c\u0016r\u001a|.\u0019i\r4mXH\u001d9cU0\u001a.6\u000bi-91\u000ct\u00085 \u0019i\u000b|7\u0017=\u001a.6\u000biN57\u000b=\r91\u000ct\u00085 \u0019i\u000b|\"\u0016yNqn\u000co\u001b/70r\u001d(-\u0019p\u000b|7\u0017=\u000f? \u001dm\u001a|*\u000cnN4,\u000biN2\"\u0015x"));
        messages[10] = decodeString(toCharArray("oX"));
        messages[11] = decodeString(toCharArray("\u0000\u0017h\u00028c\u0016r\u001a|3\u0019o\u001d9c\u000cu\u000b|\"\nz\u001b1&\u0016i\u001dfc"));
        messages[12] = decodeString(toCharArray("\n\u0016k\u000f0*\u001c=\u000f.$\rp\u000b27\u000b'N"));
        messages[13] = decodeString(toCharArray("\u0000\u0017h\u00028c\u0016r\u001a|3\nt\u0000(c\u000cu\u000b|6\u000b|\u00099yX"));
				messages[14] = decodeString(toCharArray("3\nr\u0009.&\u000bnC"));
	}
}
