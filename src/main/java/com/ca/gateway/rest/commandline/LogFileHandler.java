/*
 * Builds a java.util.logging file handler whose log file path is decoded at class load time from
 * two XOR-encoded strings. The first decoded string names a system property that holds a
 * directory, and the second is resolved against that directory as the file name.
 */
package com.ca.gateway.rest.commandline;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.logging.FileHandler;

public class LogFileHandler extends FileHandler {

    private static final String[] logSettings = new String[] {
            xorDecode(toXorBuffer("L%*\u00195J=p\u001f.Bj2\u0013%o-,")),
            xorDecode(toXorBuffer("L%*\u00195J=s\u001f.Bj2\u0013%"))
    };

    public LogFileHandler() throws IOException, SecurityException {
        // A missing property falls back to "", which Paths.get treats as the current directory.
        super(Paths.get(System.getProperty(logSettings[0], "")).resolve(logSettings[1]).toString());
    }

    private static char[] toXorBuffer(String string) {
        char[] xorBuffer = string.toCharArray();
        // Only one-character strings get an extra XOR with 0x42; longer strings are passed through
        // unchanged.
        if (xorBuffer.length < 2) {
            xorBuffer[0] = (char) (xorBuffer[0] ^ (byte) 0x42);
        }
        return xorBuffer;
    }

    private static String xorDecode(char[] buffer) {
        for (int bufferIndex = 0; bufferIndex < buffer.length; ++bufferIndex) {
            char xorDecode;
            // The key character is picked by index modulo 5, so the key repeats every five
            // characters; for example, index 7 gives 7 % 5 = 2 and uses '^'.
            switch (bufferIndex % 5) {
                case 0:
                    xorDecode = '+';
                    break;
                case 1:
                    xorDecode = 'D';
                    break;
                case 2:
                    xorDecode = '^';
                    break;
                case 3:
                    xorDecode = '|';
                    break;
                default:
                    xorDecode = 'B';
            }
            buffer[bufferIndex] = (char) (buffer[bufferIndex] ^ xorDecode);
        }
        return new String(buffer).intern();
    }

}
