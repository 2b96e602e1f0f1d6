package com.ca.gateway.rest.commandline;

import java.util.ListIterator;
import java.util.logging.Logger;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.ParseException;

public class PermissiveParser extends BasicParser {

    private static final Logger logger = Logger.getLogger(PermissiveParser.class.getName());

    private static final String unknownOptionPrefix = xorDecode(toXorBuffer("`;\u0002QJ@2\u000b\u001eLA9LKVB2\u0003IV\u00093\u001cJQF2V\u001e"));

    /**
     * We are going to allow the parser to proceed after failing to parse an unknown option.
     * The standard implementation will terminate, and not return the unknown argument.
     * Unknown options are only logged here.
     * @param token        the command line token to handle
     * @param iterator     an iterator over the command line tokens
     * @throws ParseException if a known option cannot be processed
     */
    @Override
    protected void processOption(final String token, final ListIterator iterator) throws ParseException {

        try {
            boolean hasOption = getOptions().hasOption(token);

            if (hasOption) {
                super.processOption(token, iterator);
                return;
            }
        } catch (ParseException parseException) {
            throw parseException;
        }
        logger.finest(unknownOptionPrefix + token);
    }

    private static char[] toXorBuffer(String string) {
        char[] xorBuffer = string.toCharArray();
        if (xorBuffer.length < 2) {
            xorBuffer[0] = (char) (xorBuffer[0] ^ (byte) 0x38);
        }
        return xorBuffer;
    }

    private static String xorDecode(char[] buffer) {
        for (int bufferIndex = 0; bufferIndex < buffer.length; ++bufferIndex) {
            char xorDecode;
            switch (bufferIndex % 5) {
                case 0:
                    xorDecode = ')';
                    break;
                case 1:
                    xorDecode = '\\';
                    break;
                case 2:
                    xorDecode = 'l';
                    break;
                case 3:
                    xorDecode = '>';
                    break;
                default:
                    xorDecode = '8';
            }
            buffer[bufferIndex] = (char) (buffer[bufferIndex] ^ xorDecode);
        }
        return new String(buffer).intern();
    }
}
