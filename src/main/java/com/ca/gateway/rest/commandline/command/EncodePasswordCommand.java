package com.ca.gateway.rest.commandline.command;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.cli.Options;

/**
 * Prints the encoded form of a given plain text password.
 */
public class EncodePasswordCommand extends Command {

    private static final String argName = decodeString(toCharArray(" \u000f#\u0016I?\u001c4"));

    private static final String[] messages = new String[] { 
      decodeString(toCharArray("\u0015\u0000$\u0000Lp\u001a8\u0000\u001e \u000f#\u0016I?\u001c4EJ?N5\u000b]?\n5_")),
      decodeString(toCharArray("\u0013\u0001%\u0009Zp\u0000?\u0011\u001e \u001c9\u000bJp\u001a8\u0000\u001e \u001c?\u0008N$Tp")),
      decodeString(toCharArray("\u0013\u0001%\u0009Zp\u0000?\u0011\u001e\"\u000b1\u0001\u001e$\u00065EN1\u001d#\u0012Q\"\njE")), 
      decodeString(toCharArray("\u0005:\u0016H\u0006")),
      decodeString(toCharArray("5\u00003\nZ5>1\u0016M'\u0001\"\u0001")), 
      decodeString(toCharArray("\u001e\u0001p\u0015_#\u001d'\nL4N'\u0004Mp\u001c5\u0004ZjN$\r[p\u0007>\u0015K$N5\u000bZ5\n")),
    };

    private final BufferedReader stdinReader;

    private String password;

    private static final GMUOption passwordOption = new GMUOption("", decodeString(toCharArray(" \u000f#\u0016I?\u001c4")), true, decodeString(toCharArray("$\u00065EN1\u001d#\u0012Q\"\np\u0011Qp\u000b>\u0006Q4\u000bkE_#\u00055\u0001\u001e6\u0001\"EQ>N#\u0011_>\n1\u0017Zp\u0007>\u0015K$N'\r[>N>\n\u001e&\u000f<\u0010[p\u0007#EY9\u00185\u000b"))) {
      private static final String argName = decodeString(toCharArray("m} \u0008frn7"));
      static final long serialVersionUID = 8017899682873238119L;
      
      private static char[] toCharArray(String str) {
        char[] arrayOfChar = str.toCharArray();
        if (arrayOfChar.length < 2) arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x11)); return arrayOfChar; }
      
      private static String decodeString(char[] chars) { for (int i = 0; i < chars.length; i++) { int key;switch (i % 5) { case 0:key = 29; break; case 1:key = 28; break; case 2:key = 83; break; case 3:key = 123; break; default:key = 17; }chars[i] = ((char)(chars[i] ^ key)); }return new String(chars).intern(); }

      { setArgName(argName);setOptionalArg(true); }
    };

    public EncodePasswordCommand() {
        this(System.in);
    }

    public EncodePasswordCommand(final InputStream inputStream) {
        stdinReader = new BufferedReader(new InputStreamReader(inputStream));
    }

    @Override
    public String getCommandLineName() {
        return messages[4];
    }

    @Override
    protected Options getOptions() {
        final Options options = super.getOptions();
        options.addOption(passwordOption);
        return options;
    }

    @Override
    protected void init() {
        final String optionValue = getOptionValue(passwordOption);
        
        if(optionValue != null) {
            password = optionValue;
        } else {
            out.println( messages[0]);
            try {
                baos.writeTo(System.out);
                baos.reset();
            } catch (IOException e) {
                throw new IllegalArgumentException( messages[1] + e.getMessage());
            }
            
            final Console console = System.console();
            if(console != null){
                password = new String(console.readPassword());
            } else {
                //no console available, read the password from the input stream
                try {
                    password = stdinReader.readLine();
                    if (password == null) throw new IllegalArgumentException(messages[5]);
                } catch (IOException e) {
                    throw new IllegalArgumentException( messages[2] + e.getMessage());
                }
            }
        }
    }

    @Override
    protected void run() throws Exception {
        out.println(TokenCipher.encrypt(password.getBytes(messages[3])));
    }

    private static char[] toCharArray(String str) {
        char[] arrayOfChar = str.toCharArray();
        if (arrayOfChar.length < 2) arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x3e));
        return arrayOfChar;
    }

    // XOR-decodes a string constant with a cyclic five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 80; break;
                case 1: key = 110; break;
                case 2: key = 80; break;
                case 3: key = 101; break;
                default: key = 62;
            }
            chars[i] = ((char)(chars[i] ^ key));
        }
        return new String(chars).intern();
    }

}
