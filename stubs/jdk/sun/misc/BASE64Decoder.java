/*
 * Stand-in for the JDK 8 class sun.misc.BASE64Decoder, which JDK 17 no longer has.
 * Only the member that TokenCipher calls; it hands on to java.util.Base64, whose decoder
 * accepts the text with or without its padding.
 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String data) throws IOException {
        try {
            // Line breaks in the text throw here, unlike the JDK 8 class.
            return Base64.getDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
