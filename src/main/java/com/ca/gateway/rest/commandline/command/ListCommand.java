package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.ItemReferenceType;
import com.ca.gateway.rest.api.ItemsListReferenceType;
import com.ca.gateway.rest.api.resource.ApiEntityResource;
import com.ca.gateway.rest.api.resource.IdentityProviderFilterableLister;
import com.ca.gateway.rest.api.resource.RESTManClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ListCommand extends GatewayCommand {
    private static Logger logger = Logger.getLogger(ListCommand.class.toString());
    private String typeNames = null;
    private String query = null;
    private String filter = null;
    private final GMUOption queryOption = new GMUOption("", messages[5], true, messages[6]) {
        private static final String argName = decodeString(decodeChars("Y\u001c\n\u0013]A\u001c\u000b\u0003\u0005"));
        {
            setArgName(argName);
            setArgs(Option.UNLIMITED_VALUES);
        }
        /**
         * Serialization Version
         */
        static final long serialVersionUID = 6125558129406812456L;

        private static char[] decodeChars(String input) {
            char[] chars = input.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 0x60);
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            final String DECODE_MASK = "7}gv`";
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ DECODE_MASK.charAt(i % DECODE_MASK.length()));
            }
            return new String(chars).intern();
        }
    };

    private final GMUOption typeOption = new GMUOption("", messages[8], true,
            messages[9] + Arrays.toString(new APIApplication().getRESTManClientFactory().buildRESTMANClient().getApiEntityResourcesItemTypes().toArray())) {
        private static final String argName = decodeString(decodeChars("\u0008\u0002\u0019\u0005X"));
        {
            setArgName(argName);
        }
        /**
         * Serialization Version
         */
        static final long serialVersionUID = -6588139809056150091L;

        private static char[] decodeChars(String input) {
            char[] chars = input.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 0x2b);
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            final String DECODE_MASK = "|{i`+";
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ DECODE_MASK.charAt(i % DECODE_MASK.length()));
            }
            return new String(chars).intern();
        }
    };

    private final GMUOption filterOption = new GMUOption(messages[10], messages[7]) {
        private static final String argName = decodeString(decodeChars("mU\u0014\u001f\u0003mE\u0008!\u0005kG\u0018\u0015\u0012vx\u0015"));
        {
            setArgName(argName);
            setArgs(1);
        }
        /**
         * Serialization Version
         */
        static final long serialVersionUID = 8877362472496484747L;

        private static char[] decodeChars(String input) {
            char[] chars = input.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 0x77);
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            final String DECODE_MASK = "\u00041qqw";
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ DECODE_MASK.charAt(i % DECODE_MASK.length()));
            }
            return new String(chars).intern();
        }
    };

    private static final String[] messages = new String[] {
            decodeString(decodeChars("\u0006\u0013mKO\"\u000fa\u0004NrV%\u001fY\"\u001e(\u0002Sr\u0009m\u001aU;\u0009m\u000f")),
            decodeString(decodeChars("\u0017\u0015|\u0002T;\u001e{KO4[|\u0003I![|\u0012P7[k\nN<\u0014|KB7[n\u0002L&\u001ez\u000eDr\u0019qKI6\u001ef\u001fI&\u0002(\u001bR=\ra\u000fE A(")),
            decodeString(decodeChars("\u0006\u0013mKG3\u000fm\u001cA+[z\u000eT'\u0009f\u000eDr\u0015gKI&\u001ee\u0018")),
            decodeString(decodeChars("\u0007\u0015c\u0005O%\u0015(\u000eN&\u0012|\u0012\u0000&\u0002x\u000e\u001ar")),
            decodeString(decodeChars(">\u0012{\u001f")),
            decodeString(decodeChars("#\u000em\u0019Y")),
            decodeString(decodeChars(">\u0012{\u001f\u0000=\u0015d\u0012\u0000&\u0013mKE<\u000fa\u001fI7\u0008(\u001cH=\u0008mKF;\u001ed\u000fSr\u0016i\u001fC:[ \u0005A?\u001e5\u001dA>\u000emB")),
            decodeString(decodeChars(">\u0012{\u001f\u0000=\u0015d\u0012\u0000&\u0013mKE<\u000fa\u001fI7\u0008(\u0004Fr\u000f`\u000e\u0000;\u001fm\u0005T;\u000fqKP \u0014~\u0002D7\u0009(\u001cI&\u0013(\u001fH;\u0008(\u0002D")),
            decodeString(decodeChars("&\u0002x\u000e")),
            decodeString(decodeChars("&\u0013mKE<\u000fa\u001fYr\u000fq\u001bE![|\u0004\u0000>\u0012{\u001f\u000cr\u0008m\u001bA \u001a|\u000eDr\u0019qKC=\u0016e\nS~[i\u0006O<\u001c2K")),
            decodeString(decodeChars("4\u0012d\u001fE "))
    };

    public ListCommand(APIApplication apiApplication) {
        super(apiApplication);
    }

    @Override
    public String getCommandLineName() {
        return messages[4];
    }

    @Override
    protected Options getOptions() {
        final Options opts = super.getOptions();
        opts.addOption(typeOption);
        opts.addOption(queryOption);
        opts.addOption(filterOption);
        return opts;
    }

    @Override
    protected void init() {
        super.init();
        if (hasOption(typeOption)) {
            typeNames = getOptionValue(typeOption);
        } else {
            throw new IllegalArgumentException(messages[0]);
        }
        if (hasOption(queryOption)) {
            query = getOptionValue(queryOption);
        }
        if (hasOption(filterOption)) {
            filter = getOptionValue(filterOption);
        }
    }

    @Override
    public void run(RESTManClient restClient) throws Exception {
        for (final String typeName : splitCharacters(typeNames)) {
            final ApiEntityResource apiEntityResource = restClient.getApiEntityResourceFromTypeName(typeName.toUpperCase());
            if (apiEntityResource == null) {
                final String errmsg = messages[3] + typeName;
                logger.log(Level.WARNING, errmsg);
                throw new IllegalArgumentException(errmsg);
            }
            ItemsListReferenceType items;
            if (filter != null) {
                if (apiEntityResource instanceof IdentityProviderFilterableLister) {
                    items = ((IdentityProviderFilterableLister) apiEntityResource).listItems(filter, query);
                } else {
                    final String errmsg = messages[1] + typeName;
                    logger.log(Level.WARNING, errmsg);
                    throw new IllegalArgumentException(errmsg);
                }
            } else {
                items = apiEntityResource.listItems(query);
            }
            if (items.getItem() != null) {
                for (ItemReferenceType item : items.getItem()) {
                    out.println(item.getId() + "\t" + item.getName());
                }
            } else {
                throw new RuntimeException(messages[2]);
            }
        }
    }

    private static List<String> splitCharacters(String toSplit) {
        return Collections.unmodifiableList(Arrays.asList(toSplit.replaceAll(" ", "").split(",")));
    }

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x20);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        final String DECODE_MASK = "R{\bk ";
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ DECODE_MASK.charAt(i % DECODE_MASK.length()));
        }
        return new String(chars).intern();
    }
}
