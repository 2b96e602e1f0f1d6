package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.bouncycastle.util.encoders.Base64;

/**
 * Abstract superclass for migration commands
 */
public abstract class MigrateCommand extends GatewayCommand {
    protected String encryptionPassphrase;
    private static final Charset charset = Charset.forName(decodeString(decodeChars("")));

    protected GMUOption encryptionPassphraseOpt = new GMUOption(MigrateCommand.messages[3], MigrateCommand.messages[1])
    {
        private static final String argName = decodeString(decodeChars(""));
      {
        setArgs(1);
        setArgName(argName);

      }
        /**
         * Serialization UID
         */
      static final long serialVersionUID = 2026335644143430517L;

      private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) {
          chars[0] = (char) (chars[0] ^ 0x75);
        }
        return chars;
      }

      private static String decodeString(char[] chars) {
        final String DECODE_MASK = "2uK\fu";
        for (int i = 0; i < chars.length; i++) {
          chars[i] = (char) (chars[i] ^ DECODE_MASK.charAt(i % DECODE_MASK.length()));
        }
        return new String(chars).intern();
      }
    };
    protected GMUOption plaintextEncryptionPassphraseOpt = new GMUOption(MigrateCommand.messages[2], MigrateCommand.messages[0])
    {
        private static final String argName = decodeString(decodeChars(""));
    {
      setArgs(1);
      setArgName(argName);
    }
        /**
         * Serialization UID
         */
      static final long serialVersionUID = -53607514538199453L;

      private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) {
          chars[0] = (char) (chars[0] ^ 0x6b);
        }
        return chars;
      }

      private static String decodeString(char[] chars) {
        final String DECODE_MASK = "/x`\bk";
        for (int i = 0; i < chars.length; i++) {
          chars[i] = (char) (chars[i] ^ DECODE_MASK.charAt(i % DECODE_MASK.length()));
        }
        return new String(chars).intern();
      }
    };

    public MigrateCommand(APIApplication injector) {
        super(injector);

    }

    protected String encodeBase64(String str) {
        final byte[] base64bytes = Base64.encode(str.getBytes(charset));
        return charset.decode(ByteBuffer.wrap(base64bytes)).toString();
    }

    private static final String[] messages = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String input) {
      char[] chars = input.toCharArray();
      if (chars.length < 2) {
        chars[0] = (char) (chars[0] ^ 0x58);
      }
      return chars;
    }

    private static String decodeString(char[] chars) {
      final String DECODE_MASK = "\bYx`X";
      for (int i = 0; i < chars.length; i++) {
        chars[i] = (char) (chars[i] ^ DECODE_MASK.charAt(i % DECODE_MASK.length()));
      }
      return new String(chars).intern();
    }
}
