package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.api.FileUtils;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.Template;
import com.ca.gateway.rest.api.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.apache.commons.cli.Options;
import org.w3c.dom.Document;

/**
 * Replaces tokens in the input XML using a supplied properties file.
 */
public class DetemplateCommand extends Command {
    private static final Logger logger = Logger.getLogger(DetemplateCommand.class.getName());

    private String templatePath = null;
    private String propertiesPath = null;
    private boolean checkReferences;

    private final GMUOption templatePathOption = new GMUOption("", messages[8], true, messages[6]) {
      private static final String argName = decodeString(toCharArray("GzO\u001f5Na\u0003\u001e|Sv@\u000ezSj"));
      
      static final long serialVersionUID = 1555064237830447823L;
      
      private static char[] toCharArray(String str) { char[] arrayOfChar = str.toCharArray();
        if (arrayOfChar.length < 2) arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x15)); return arrayOfChar; }
      
      private static String decodeString(char[] chars) { for (int i = 0; i < chars.length; i++) { int key;switch (i % 5) { case 0:key = 33; break; case 1:key = 19; break; case 2:key = 35; break; case 3:key = 122; break; default:key = 21; }chars[i] = ((char)(chars[i] ^ key)); }return new String(chars).intern(); }

      { setArgName(argName); }
    };
    
    private final GMUOption propertiesPathOption = new GMUOption("", messages[10], true, messages[5]) {
      private static final String argName = decodeString(toCharArray(";\u000b\u000b!"));
      static final long serialVersionUID = -5982357213962346815L;
      
      private static char[] toCharArray(String str) {
        char[] arrayOfChar = str.toCharArray();
        if (arrayOfChar.length < 2) arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x33)); return arrayOfChar; }
      
      private static String decodeString(char[] chars) { for (int i = 0; i < chars.length; i++) { int key;switch (i % 5) { case 0:key = 93; break; case 1:key = 98; break; case 2:key = 103; break; case 3:key = 68; break; default:key = 51; }chars[i] = ((char)(chars[i] ^ key)); }return new String(chars).intern(); }

      { setArgName(argName); }
    };
    
    private final GMUOption noCheckOption = new GMUOption(messages[7], messages[9]);

    private static final String[] messages = { 
      decodeString(toCharArray("Ur\u0004W\ntt\u0005\u001b\r!r\u0000\u0004Hu\u007f\u000c\u0007\u0004`n\u0004W\u001ad|\u0004\u0005\roy\u0004\u0004Hvs\u0015\u001f\u0007tnA\u0001\u0009mo\u0004\u0004R")), 
      decodeString(toCharArray("U\u007f\u000c\u0007\u0004`n\u0004W\u001ad|\u0004\u0005\roy\u0004\u0004Hvs\u0015\u001f\u0007tnA\u0001\u0009mo\u0004\u0004R!")),
      decodeString(toCharArray("e\u007f\u0015\u0012\u0005qv\u0000\u0003\r")), decodeString(toCharArray(";:")), 
      decodeString(toCharArray("Bu\u0014\u001b\u000c!t\u000e\u0003Hvh\u0008\u0003\r!n\u0009\u0012Hgs\r\u0012H")), 
      decodeString(toCharArray("ur\u0004W\u0018su\u0011\u0012\u001aus\u0004\u0004Hgs\r\u0012Hvs\u0015\u001fHur\u0004W\u001e`v\u0014\u0012\u001b!u\u0007W\u001ci\u007fA\u0003\rlj\r\u0016\u001cd:\u0011\u001b\u0009b\u007f\u0009\u0018\u0004e\u007f\u0013\u0004")), 
      decodeString(toCharArray("ur\u0004W\ntt\u0005\u001b\r!|\u0008\u001b\r!u\u0013W\ntt\u0005\u001b\r!~\u0008\u0005\rbn\u000e\u0005\u0011!n\u000eW\u000cdn\u0004\u001a\u0018m{\u0015\u001e\u0012d:I\u0005\rvh\u0008\u0003\u001cdtA\u001e\u0006!j\r\u0016\u000bd3")), 
      decodeString(toCharArray("ou5\u0012\u0005qv\u0000\u0003\rBr\u0004\u0014\u0003")), decodeString(toCharArray("co\u000f\u0013\u0004d")), 
      decodeString(toCharArray("euA\u0019\u0007u:\u0013\u0012\u0018nh\u0015W\u001ci\u007fA\u0003\rlj\r\u0016\u001cd:\u0013\u0012\u000edh\u0004\u0019\u000bdiA\u001b\rgnA\u0000\u0001ur\u000e\u0002\u001c!l\u0000\u001b\u001ddi")), 
      decodeString(toCharArray("qh\u000e\u0007\rsn\u0008\u0012\u001b")), decodeString(toCharArray("`h\u0015\u001e\u000e`y\u0015\u0004")), 
      decodeString(toCharArray(";:")), decodeString(toCharArray("S\u007f\u0011\u001b\u0009b\u007f\u0005W")), 
      decodeString(toCharArray("Bu\u0014\u001b\u000c!t\u000e\u0003Hs\u007f\u0000\u0013Hur\u0004W\u0018su\u0011\u0012\u001aus\u0004\u0004Hgs\r\u0012H")), 
      decodeString(toCharArray("Co\u000f\u0013\u0004d:\u0005\u0012\u001cdw\u0011\u001b\u0009us\u001b\u0012\u000c")), 
      decodeString(toCharArray("/b\u000c\u001b")), decodeString(toCharArray("qu\r\u001e\u000bh\u007f\u0012")), decodeString(toCharArray("/b\u000c\u001b")), 
      decodeString(toCharArray("Bu\u0014\u001b\u000c!t\u000e\u0003He\u007f\u0015\u0012\u0005qv\u0000\u0003\u0001{\u007fA\u0003\u0000d:\u0007\u001e\u0004d:")), decodeString(toCharArray(";:")), 
      decodeString(toCharArray("!n\u0004\u001a\u0018m{\u0015\u0012Hqv\u0000\u0014\riu\r\u0013\rsi")), 
      decodeString(toCharArray("Ur\u0004W\u0007qn\u0008\u0018\u0006!7L\u0015\u001do~\r\u0012HhiA\u0005\rpo\u0008\u0005\re")), 
      decodeString(toCharArray("Ur\u0004W\u0007qn\u0008\u0018\u0006!7L\u0007\u001anj\u0004\u0005\u001ch\u007f\u0012W\u0001r:\u0013\u0012\u0019ts\u0013\u0012\u000c")) };

    public DetemplateCommand() {}

    @Override
    public String getCommandLineName() {
        return messages[2];
    }

    @Override
    protected Options getOptions() {
        final Options options = super.getOptions();
        options.addOption(templatePathOption);
        options.addOption(propertiesPathOption);
        options.addOption(noCheckOption);
        return options;
    }

    @Override
    protected void init() {
        if (hasOption(templatePathOption)) {
            templatePath = getOptionValue(templatePathOption);
        } else {
            throw new IllegalArgumentException(messages[22]);
        }
        
        if (hasOption(propertiesPathOption)) {
            propertiesPath = getOptionValue(propertiesPathOption);
        } else {
            throw new IllegalArgumentException(messages[23]);
        }
        
        checkReferences = !hasOption(noCheckOption);
    }

    @Override
    public void run() throws Exception {
        //load the properties file
        final Properties props = new Properties();
        try(final InputStream is = Files.newInputStream(Paths.get(propertiesPath))){
            props.load(is);
        } catch (IOException e){
            throw new RuntimeException( messages[14] + propertiesPath + messages[12] + e.getMessage(), e);
        }
        
        //get the paths to the bundle files we need to parse
        final List<Path> xmlFilePaths = new ArrayList<>();
        final Path templatesPath = Paths.get(templatePath);
        if(Files.isDirectory(templatesPath)){
            final Path policiesPath = templatesPath.resolve( messages[17]);
            final Path artifactsPath = templatesPath.resolve( messages[11]);
            xmlFilePaths.addAll(FileUtils.getAllPathsFromFolder(policiesPath, messages[16]));
            xmlFilePaths.addAll(FileUtils.getAllPathsFromFolder(artifactsPath, messages[18]));
        } else {
            //try to parse the provided file as a single bundle XML file
            xmlFilePaths.add(templatesPath);
        }
        final Map<Path, Document> bundleFiles = new HashMap<>();
        
        int numTokens = 0;
        for(Path xmlFilePath : xmlFilePaths) {
            try {
                final Document xmlDoc = XmlUtils.getDocument(Files.newInputStream(xmlFilePath));
                numTokens += Template.detemplatize(xmlDoc, props);
                bundleFiles.put(xmlFilePath, xmlDoc);
            } catch(Exception e) {
                throw new RuntimeException( messages[19] +
                    xmlFilePath + messages[20] + e.getMessage(), e);
            }
        }
        if(checkReferences){
            reportReferences(bundleFiles.values());
        }
        
        writeDocuments(bundleFiles);
        out.println( messages[13] + numTokens + messages[21]);
        out.println( messages[15]);
    }

    private void writeDocuments(final Map<Path, Document> documents) {
        for(final Path path : documents.keySet()) {
            OutputStream xmlOut = null;
            try{
                xmlOut = Files.newOutputStream(path);
                ManagedObjectUtils.printXML(documents.get(path), xmlOut);
            } catch(final IOException | TransformerException e) {
                throw new RuntimeException( messages[4] +
                path + messages[3] + e.getMessage(), e);
            } finally {
                FileUtils.closeQuietly(xmlOut);
            }
        }
    }

    private boolean reportReferences(final Collection<Document> documents) throws Exception {
        final List<String> discardedRefs = new ArrayList<>();
        for(final Document doc : documents){
            discardedRefs.addAll( Template.checkTemplateReferences(doc));
        }
        if(!discardedRefs.isEmpty()) {
            final StringBuffer message = new StringBuffer();
            message.append( messages[1] + 
                Arrays.toString(discardedRefs.toArray()));
            out.println( messages[0]);
            for(final String s : discardedRefs) {
                out.println(s);
            }
            logger.info(message.toString());
            return true;
        }
        return false;
    }

    private static char[] toCharArray(String str) {
        char[] arrayOfChar = str.toCharArray();
        if (arrayOfChar.length < 2) arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x68));
        return arrayOfChar;
    }

    // XOR-decodes a string constant with a cyclic five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 1; break;
                case 1: key = 26; break;
                case 2: key = 97; break;
                case 3: key = 119; break;
                default: key = 104;
            }
            chars[i] = ((char)(chars[i] ^ key));
        }
        return new String(chars).intern();
    }
}
