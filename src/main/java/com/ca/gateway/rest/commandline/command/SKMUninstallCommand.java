package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.resource.RESTManClient;
import com.ca.gateway.rest.api.resource.impl.SolutionKitManagerResource;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.jetbrains.annotations.NotNull;

public class SKMUninstallCommand extends SKMCommand {
    private static final Option nameOption = new GMUOption(decodeString(toCharArray("$\u0014l0")), decodeString(toCharArray(">\u001ddu\u0003+\u0018du\u0002,Uu=\u0008j\u0006n9\u0018>\u001cn;M!\u001cuu\u0019%Ut;\u0004$\u0006u4\u0001&")))  {
        static final long serialVersionUID = 7962573042713334000L;

        private static final String argName = decodeString(decodeChars("\u0014\u0017f\u0003\u0012\u000e\u0017d=\u000f\u00136k\u001b\u0003")); {
            setArgName(argName);
            setArgs(1);
        }

        private static char [] decodeChars(String value) {
            char [] a = value.toCharArray();
            if(a.length < 2) // single-character values get an extra mask
                a[0] ^= 0x66;
            return a;
        }
        private static String decodeString(char [] a) {
            for(int i = 0, len = a.length; len > i; ++i) {
                a[i] ^= i % 5 == 0 ? 103 : i % 5 == 1 ? 120 :i % 5 == 2 ? 10 :i % 5 == 3 ? 118 : 102 ;
            }
            return new String(a).intern();
        }};

    private static final Option additionalOption = new GMUOption(decodeString(toCharArray("+\u0011e<\u0019#\u001ao4\u0001")), decodeString(toCharArray(">\u001ddu\u0003+\u0018d&M%\u0013!3\u00188\u0001i0\u001fj\u0006n9\u0018>\u001cn;M!\u001cu&M>\u001a! \u0003#\u001br!\u000c&\u0019"))) {
        static final long serialVersionUID = 1138405252466953291L;
        private static final String argName = decodeString(decodeChars("Q7}s\u0012")); {
            setArgName(argName);
            setArgs(Option.UNLIMITED_VALUES);
        }
        private static char [] decodeChars(String value) {
            char [] a = value.toCharArray();
            if(a.length < 2) // single-character values get an extra mask
                a[0] ^= 0x61;
            return a;
        }
        private static String decodeString(char [] a) {
            for(int i = 0, len = a.length; len > i; ++i) {
                a[i] ^= i % 5 == 0 ? 63 : i % 5 == 1 ? 86 :i % 5 == 2 ? 16 :i % 5 == 3 ? 22: 97 ;
            }
            return new String(a).intern();
        }
    };

    private String solutionKitName;
    private String[] additionalNames = null;

    private static final String[] messages = {
            decodeString(toCharArray("\u0019\u001am \u0019#\u001aou\u0006#\u0001! \u0003#\u001br!\u000c&\u0019!6\u0002'\u0005m0\u0019/\u0011")),
            decodeString(toCharArray("j\u001bd0\u00099U`u\u001e%\u0019t!\u0004%\u001b!>\u0004>Uo4\u0000/")),
            decodeString(toCharArray("\u001e\u001ddu\u0002:\u0001h:\u0003jX,;\u000c'\u0010!<\u001ej\u0007d$\u0018#\u0007d1")),
            decodeString(toCharArray("\u0019\u001am \u0019#\u001aou\u0006#\u0001! \u0003#\u001br!\u000c&\u0019d1")),
            decodeString(toCharArray("?\u001bh;\u001e>\u0014m9")),
            decodeString(toCharArray("\u0019\u001am \u0019#\u001aou\u0006#\u0001! \u0003#\u001br!\u000c&\u0019!3\u000c#\u0019d1"))
    };

    /**
     * Creates an instance.
     */
    public SKMUninstallCommand(final APIApplication application) {
        super(application);
    }

    /**
     * Get the success message.
     *
     * @return the message string.
     */
    @Override
    protected String getSuccessMessage() {
        return messages[3];
    }

    /**
     * Get the completed message for an unsuccessful task.
     * <p>It is combined with the response's reason phrase and the response body.</p>
     * @return the message string.
     */
    @Override
    protected String getCompleteMessage() {
        return messages[0];
    }

    /**
     * Gets the command line prefix to use for error messages
     * @return the prefix string.
     */
    @Override
    protected String getFailurePrefix() {
        return messages[5];
    }

    /**
     * Get the options that are appropriate for this command.
     *
     * @return an Options object for use with parsing the CLI.
     */
    @Override
    protected Options getOptions() {
        final Options options = super.getOptions();
        options.addOption(nameOption);
        options.addOption(additionalOption);

        return options;
    }

    /**
     * Initialize the command with parameters retrieved from the CLI.
     */
    @Override
    protected void init() {
        super.init();

        if (!hasOption(nameOption)) {
            throw new IllegalArgumentException(messages[2]);
        }

        solutionKitName = getOptionValue(nameOption);
        if (solutionKitName == null || solutionKitName.isEmpty()) {
            throw new IllegalArgumentException(nameOption.getLongOpt() + messages[1]);
        }

        additionalNames = getOptionValues(additionalOption);

    }


    /**
     * run the command.
     * @param client the REST client.
     */
    @Override
    protected void run(final RESTManClient client) throws Exception {
        final List<String> additional = new ArrayList<>();
        if(additionalNames != null) {
            additional.addAll(Arrays.asList(additionalNames));
        }

        final SolutionKitManagerResource.Result result = client.getApiResource(SolutionKitManagerResource.class).uninstall(solutionKitName, additional);

        processSkmResult(result);
    }

    /**
     * Process a successful http response.
     * @param result the REST result object.
     */
    @Override
    protected void processSuccessfulResult(@NotNull final SolutionKitManagerResource.Result result) {
        final int statusCode = result.status.getStatusCode();
        if ((result.responseStr == null ||
                result.responseStr.trim().isEmpty()) ||
                (HttpURLConnection.HTTP_OK == statusCode || HttpURLConnection.HTTP_NOT_AUTHORITATIVE == statusCode
                        || HttpURLConnection.HTTP_NO_CONTENT == statusCode || HttpURLConnection.HTTP_RESET == statusCode)) {
            out.println(getSuccessMessage());
        } else {
            if (HttpURLConnection.HTTP_ACCEPTED == statusCode) {
                out.println(result.responseStr);
            } else {
                out.println(buildMessage(getCompleteMessage(), result.status.getReasonPhrase(), result.responseStr));
            }
        }
    }

    /**
     * Get the command line name of this command.
     * @return the name.
     */
    @Override
    public String getCommandLineName() {
        return messages[4];
    }

    private static char[] toCharArray(String value) {
        char[] a = value.toCharArray();
        if(a.length < 2) // single-character values get an extra mask
            a[0] ^= 0x6d;
        return a;
    }

    private static String decodeString(char[] a) {
        for(int i = 0, len = a.length; len > i; ++i) {
            a[i] ^= i % 5 == 0 ? 74 : i % 5 == 1 ? 117 :i % 5 == 2 ? 1 :i % 5 == 3 ? 85: 109 ;
        }
        return new String(a).intern();
    }
}
