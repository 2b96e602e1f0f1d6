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
    private static final Charset charset = Charset.forName(decodeString(decodeChars("]\r>M`")));

    protected GMUOption encryptionPassphraseOpt = new GMUOption(MigrateCommand.messages[3], MigrateCommand.messages[1])
    {
        private static final String argName = decodeString(decodeChars("W\u001b(c\u0011W\u0011\u001bm\u0006A\u0005#~\u0014A\u0010"));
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
        private static final String argName = decodeString(decodeChars("_\u0019\u0013{\u001bG\n\u0001{\u000e"));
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

    public MigrateCommand(APIApplication apiApplication) {
        super(apiApplication);

    }

    protected String encodeBase64(String str) {
        final byte[] base64bytes = Base64.encode(str.getBytes(charset));
        return charset.decode(ByteBuffer.wrap(base64bytes)).toString();
    }

    private static final String[] messages = new String[]{
            decodeString(decodeChars("|1\u001d@(i*\u000b\u00100z8\u000b\u0005xg?X\u00140my\u001a\u00156l5\u001dG+(<\u0016\u0003*q)\u000c\u0005<(*\u001d\u0003*m-\u000bLxa7X\u00104i0\u0016@,m!\u000c")),
            decodeString(decodeChars("|1\u001d@(i*\u000b\u00100z8\u000b\u0005xg?X\u00140my\u001a\u00156l5\u001dG+(<\u0016\u0003*q)\u000c\u0005<(*\u001d\u0003*m-\u000bLxi*X\u00056k6\u001c\u0005\u0008i*\u000b\u00177z=X\u0010*a7\u000c\u0013xa-")),
            decodeString(decodeChars("x5\u0019\u00096|<\u0000\u0014\u001df:\n\u0019(|0\u0017\u000e\u0008i*\u000b\u00100z8\u000b\u0005")),
            decodeString(decodeChars("m7\u001b\u0012!x-\u0011\u000f6X8\u000b\u0013(`+\u0019\u0013="))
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
