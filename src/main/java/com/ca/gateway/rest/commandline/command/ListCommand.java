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
        private static final String argName = decodeString(decodeChars(""));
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
        private static final String argName = decodeString(decodeChars(""));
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
        private static final String argName = decodeString(decodeChars(""));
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
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public ListCommand(APIApplication injector) {
        super(injector);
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
        return Collections.unmodifiableList(Arrays.asList(toSplit.replaceAll(" ", "").split("")));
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
