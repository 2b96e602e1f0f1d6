package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.resource.RESTManClient;
import com.ca.gateway.rest.api.resource.impl.SolutionKitManagerResource;

import java.io.InputStream;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SKMUpgradeCommand extends SKMInstallCommand {

    private String upgradeOptionValue;

    private static final String SPARE_TEXT;
    private static final String SPARE_LABEL;
    private static final Option upgradeOption;
    private static final String SPARE_TITLE;
    private static final String SPARE_HINT;
    private static final String SPARE_NOTE;
    private static final String SPARE_NAME;

    private static final String[] messages;

    static {
        SPARE_TEXT = xorDecode(xorStringToChars("Y{ \u0012"));
        SPARE_LABEL = xorDecode(xorStringToChars("A\u007f:\u0003\u0014"));
        SPARE_HINT = xorDecode(xorStringToChars("Ew6\u0012"));
        SPARE_NAME = xorDecode(xorStringToChars("C\u007f5\u0003"));
        SPARE_NOTE = xorDecode(xorStringToChars("Cq,\u0003"));
        SPARE_TITLE = xorDecode(xorStringToChars("Yw,\n\u001d"));
        messages = new String[] {
            xorDecode(xorStringToChars("~q4\u0013\u000cDq6F\u0013Djx\u0013\u0008Jl9\u0002\u001dI")),
            xorDecode(xorStringToChars("@q<\u000f\u001eD{*")),
            xorDecode(xorStringToChars("yv=F\u0017]j1\u0009\u0016\r3u\u0013\u0008Jl9\u0002\u001ddzx\u000f\u000b\rl=\u0017\rDl=\u0002")),
            xorDecode(xorStringToChars("\rp=\u0003\u001c^>9F\u000bBr-\u0012\u0011Bpx\r\u0011Y>1\u0002")),
            xorDecode(xorStringToChars("~q4\u0013\u000cDq6F\u0013Djx\u0013\u0008Jl9\u0002\u001d\r}7\u000b\u0008A{,\u0003\u001c")),
            xorDecode(xorStringToChars("Yv=F\u0011Imx\u0009\u001e\rj0\u0003XFw,\u0015XBxx\u0012\u0010H>9\u0014\u001bEw.\u0003XYqx\u0013\u0008Jl9\u0002\u001d")),
            xorDecode(xorStringToChars("Yv=F\u0015Bz1\u0000\u0011Hlx\u0009\u001e\rj0\u0003XDp+\u0012\u0019Ar9\u0012\u0011Bpx\u0012\u0017\rk(\u0001\nLz=")),
            xorDecode(xorStringToChars("Dz+")),
            xorDecode(xorStringToChars("Xn?\u0014\u0019I{")),
            xorDecode(xorStringToChars("~q4\u0013\u000cDq6F\u0013Djx\u0013\u0008Jl9\u0002\u001d\rx9\u000f\u0014Hz")) };

        // the upgrade option, which takes a single argument
        upgradeOption = new GMUOption(xorDecode(xorStringToChars("Xn?\u0014\u0019I{\u0011\u0002")),
                xorDecode(xorStringToChars("Yv=F\u0011I>7\u0000XYv=F\u0011Cm,\u0007\u0014A{<F\u000bBr-\u0012\u0011Bpx\r\u0011Y>,\u0009XXn?\u0014\u0019I{"))) {
            static final long serialVersionUID = -7053254631682421072L;

            private static final String argName = xorDecode(xorStringToChars("FX\u0009\u0001\u001f\\X\u000b?\u0002A~\u0001"));

            {
                setArgName(argName);
                setArgs(1);
            }

            // flips the first char of a one-char string before decoding
            private static char[] xorStringToChars(String str) {
                char[] input = str.toCharArray();
                if (input.length < 2) {
                    input[0] = (char) (input[0] ^ 0x6B);
                }
                return input;
            }

            // xors each char with a five-char repeating key
            private static String xorDecode(char[] input) {
                for (int i = 0, len = input.length; i < len; i++) {
                    char val = input[i];
                    switch (i % 5) {
                        case 0:
                            val = (char) (val ^ '5');
                            break;
                        case 1:
                            val = (char) (val ^ '7');
                            break;
                        case 2:
                            val = (char) (val ^ 'e');
                            break;
                        case 3:
                            val = (char) (val ^ 't');
                            break;
                        default:
                            val = (char) (val ^ 'k');
                    }
                    input[i] = val;
                }
                return new String(input).intern();
            }
        };
    }

    /**
     * Constructor for the command.
     *
     * @param apiApplication the main application
     */
    public SKMUpgradeCommand(APIApplication apiApplication) {
        super(apiApplication);
    }

    @Override
    public String getCommandLineName() {
        return messages[8];
    }

    @Override
    protected String getInstanceModifierOptionDescription() {
        return messages[6];
    }

    @Override
    protected String getInstanceModifierOptionArgName() {
        return messages[1];
    }

    @Override
    protected String getSolutionKitSelectsOptionDescription() {
        return messages[5];
    }

    @Override
    protected String getSolutionKitSelectsOptionArgName() {
        return messages[7];
    }


    @Override
    protected Options getOptions() {
        final Options options = super.getOptions();
        options.addOption(upgradeOption);
        return options;
    }

    /**
     * Uses a wider screen width for the help print-out.
     * @return width of help output in command line
     */
    @Override
    protected int getHelpCharWidth() {
        return 125;
    }

    @Override
    protected void init() {
        try {
            super.init();
            if (!hasOption(upgradeOption)) {
                throw new IllegalArgumentException(messages[2]);
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }

        // save the upgrade option value; an empty value is rejected
        try {
            upgradeOptionValue = getOptionValue(upgradeOption);

            if (upgradeOptionValue != null && upgradeOptionValue.isEmpty()) {
                throw new IllegalArgumentException(upgradeOption.getLongOpt() + messages[3]);
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
    }

    @Override
    protected String getSuccessMessage() {
        return messages[0];
    }

    @Override
    protected String getCompleteMessage() {
        return messages[4];
    }

    @Override
    protected String getFailurePrefix() {
        return messages[9];
    }

    @Override
    @NotNull
    protected SolutionKitManagerResource.Result doRun(@NotNull final RESTManClient client, @NotNull final InputStream input, @Nullable final InputStream mappingsStream) {
        //upgrade
        final SolutionKitManagerResource skmResource = client.getApiResource(SolutionKitManagerResource.class);
        return skmResource.upgrade(input, upgradeOptionValue, instanceModifier, solutionKitSelects, entityIdReplaces, parameters, mappingsStream);
    }

    // flips the first char of a one-char string before decoding
    private static char[] xorStringToChars(String str) {
        char[] input = str.toCharArray();
        if (input.length < 2) {
            input[0] = (char) (input[0] ^ 0x78);
        }
        return input;
    }

    // xors each char with a five-char repeating key
    private static String xorDecode(char[] input) {
        for (int i = 0, len = input.length; i < len; i++) {
            char val = input[i];
            switch (i % 5) {
                case 0:
                    val = (char) (val ^ '-');
                    break;
                case 1:
                    val = (char) (val ^ '\u001E');
                    break;
                case 2:
                    val = (char) (val ^ 'X');
                    break;
                case 3:
                    val = (char) (val ^ 'f');
                    break;
                default:
                    val = (char) (val ^ 'x');
            }
            input[i] = val;
        }
        return new String(input).intern();
    }
}
