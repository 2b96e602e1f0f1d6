/*
 * Stand-in for the JDK 8 class sun.misc.BASE64Encoder, which JDK 17 no longer has.
 * Only the member that TokenCipher calls; it hands on to java.util.Base64.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        // Output has no line breaks, unlike the JDK 8 class.
        return Base64.getEncoder().encodeToString(data);
    }
}
