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

    private static final String argName = decodeString(toCharArray(""));

    private static final String[] messages = new String[] { 
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray("")), 
      decodeString(toCharArray("")),
      decodeString(toCharArray("")), 
    };

    private final BufferedReader stdinReader;

    private String password;

    private static final GMUOption passwordOption = new GMUOption("", decodeString(toCharArray("")), true, decodeString(toCharArray(""))) {
      private static final String argName = decodeString(toCharArray(""));
      static final long serialVersionUID = 8017899682873238119L;
      
      private static char[] toCharArray(String str) {
        char[] arrayOfChar = str.toCharArray();
        if (arrayOfChar.length < 2) arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x11)); return arrayOfChar; }
      
      private static String decodeString(char[] x) { int length = x.length;char[] arrayOfChar = x;for (int i = 0; (length = length) > i; i++) { char[] target = arrayOfChar;int c = i;char ch = target[c];int key = i;switch (i % 5) { case 0:key = 29; break; case 1:key = 28; break; case 2:key = 83; break; case 3:key = 123; break; default:key = 17; }target[c] = ((char)(ch ^ key)); }return new String(arrayOfChar).intern(); }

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
        final String tmp = getOptionValue(passwordOption);
        
        if(tmp != null) {
            password = tmp;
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
    private static String decodeString(char[] x) {
        int length = x.length;
        char[] arrayOfChar = x;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = arrayOfChar;
            int c = i;
            char ch = target[c];
            int key = i;
            switch (i % 5) {
                case 0: key = 80; break;
                case 1: key = 110; break;
                case 2: key = 80; break;
                case 3: key = 101; break;
                default: key = 62;
            }
            target[c] = ((char)(ch ^ key));
        }
        return new String(arrayOfChar).intern();
    }

}
