package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.Bundle;
import com.ca.gateway.rest.api.DependencyListMO;
import com.ca.gateway.rest.api.DependencyMO;
import com.ca.gateway.rest.api.FileUtils;
import com.ca.gateway.rest.api.FolderType;
import com.ca.gateway.rest.api.ItemNode;
import com.ca.gateway.rest.api.ItemReferenceType;
import com.ca.gateway.rest.api.ManagedObjectType;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.MappingType;
import com.ca.gateway.rest.api.MappingsType;
import com.ca.gateway.rest.api.PolicyType;
import com.ca.gateway.rest.api.ServiceType;
import com.ca.gateway.rest.api.StringPropertyType;
import com.ca.gateway.rest.api.Template;
import com.ca.gateway.rest.api.XmlUtils;
import com.ca.gateway.rest.api.resource.RESTManClient;
import com.ca.gateway.rest.api.resource.impl.BundleResource;
import com.ca.gateway.rest.api.resource.impl.FolderEntityResource;
import com.ca.gateway.rest.api.resource.impl.PolicyEntityResource;
import com.ca.gateway.rest.api.resource.impl.ServiceEntityResource;
import com.ca.gateway.rest.api.response.ResponseParser;
import com.ca.gateway.rest.api.response.RestmanResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBElement;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.cli.Options;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;

public class MigrateInCommand extends MigrateCommand {

    private static final Logger LOGGER = Logger.getLogger(MigrateInCommand.class.getName());

    private static final String EMPTY = "";

    private static final String[] STRINGS = {decode(toChars("BtUexryDxl7\u007f^iacc\u0010iqg\u007f\u0010")),
            decode(toChars("7s^=|\u007f\u007f\u0010{a{\u007f\u0010")), decode(toChars("Yu\u0010xfcsDd(~t\u0010i`r:Vtdr:")),
            decode(toChars("9b]q")), decode(toChars("zsWoic\u007fys")), decode(toChars("uo^ydr")),
            decode(toChars("crU=jbtTqm7|Yqm7uB=jbtTqm7~Yomtn_oq7n_=azj_o|")),
            decode(toChars("crU=xvnX=gq:Dum7}Qim`{I=nxvTxz7nX||7hU~m~lUn(crU=jbtTqm0i\u0010ogxn\u0010{g{~Uo(?yBxic\u007fT=\u007f\u007f\u007f^=e~iCtfp3")),
            decode(toChars("crU=n~vU=|\u007f{D=|\u007f\u007f\u0010teguBi(e\u007fChdci\u00105|\u007f\u007f\u0010pigjYsod3\u0010|zr:GoacnUs(cu")),
            decode(toChars("v:@ogg\u007fBiari\u0010{a{\u007f\u0010jacr\u0010i`r:F|db\u007fC=gq:Dum7xEsl{\u007f\u0017n(c\u007f]mdvnU=x{{Sx`xvTxzd")), decode(toChars("qu\\ymeJQi`")),
            decode(toChars("z{@may}C")), decode(toChars("c\u007fCi(crU=azj_o|-:Dum7}Qim`{I=iyiGxzd:Guic:Yi(`uEql7~_=iy~\u0010~`vtWx{7t_i`~tW")),
            decode(toChars("su\u0010sgc:Sumtq\u0010i`r:RhfsvU=nxh\u0010imzj\\||r:BxnrhUskri")),
            decode(toChars("~w@rzc:_sdn:Dum7\u007f^iacc\u0010rn7nXt{7|Yqm72Eslrh\u0010i`r:RhfsvU=l~hU~|xhI:{7j_qatsUn!7{^y(`rQi(~n\u0010ymg\u007f^y{7u^")),
            decode(toChars("z{[x(rtDt|~\u007fC=|\u007f{D=i{hU|ln:Ueadn\u0010rf7nXx(p{Dx\u007fvc\u0010ii|\u007f\u0010i`r:RhfsvU:{7lUo{~u^")), decode(toChars("qu\\yme")),
            decode(toChars("yudxegvQimTrU~c")), decode(toChars("s\u007f@xfs\u007f^~ari")),
            decode(toChars("crU=as:_{(crU=ovnUjin:Vrds\u007fB=|\u007f{D=zryUt~ri\u0010i`r:RhfsvU:{7h_r|7|_qlrh")),
            decode(toChars("dqYm]g~Qim")), decode(toChars("xlUo\u007fesDx")), decode(toChars("v:]|xgs^z{7|Yqm7nX||7uFxzesTx{7nXx(uo^ydr=C=evj@tfpi")), decode(toChars("e\u007fChdci")),
            decode(toChars("gh_mmenYx{")), decode(toChars("TuEql7t_i(`hYim7nXx(e\u007fChdci\n=")),
            decode(toChars("@h_im7nXx(e\u007fChdci\u0010ig7")), decode(toChars("TuEql7t_i(e\u007fQy(crU=jbtTqm7")),
            decode(toChars("-:")), decode(toChars("TuEql7t_i(e\u007fQy(crU=jbtTqm7")), decode(toChars("TuEql7t_i({uQy(crU=jbtTqm7~Yomtn_oq7")),
            decode(toChars("TuEql7t_i(e\u007fQy(crU=xeu@xzcsUn(qs\\x27")), decode(toChars("-:")), decode(toChars("TuEql7t_i(s\u007fDxegvQim7nXx(uo^ydr \u0010")),
            decode(toChars("-:")), decode(toChars("QU|YME")), decode(toChars("QU|YME")), decode(toChars("ThU||~tW=|\u007f\u007f\u0010padiYso7|_qlrhC=gq:Dum7|_qlrh\u0010micr")),
            decode(toChars("CrU=jbtTqm7}_x{7n_=|\u007f\u007f\u0010{g{~Uo(l*M")), decode(toChars("vhDtnvyDn")),
            decode(toChars("9b]q")), decode(toChars("> \u0010")), decode(toChars("z{@may}C3pzv")), decode(toChars("TuEql7t_i(e\u007fQy(crU=xeu@xzcsUn(qs\\x27")),
            decode(toChars("Yu\u0010n}tr\u0010xfcsDd(qs\\x27")), decode(toChars("gu\\tk~\u007fC")),
            decode(toChars("Yu\u0010xfcsDd(~t\u0010i`r:Vtdr:")),
            decode(toChars("s\u007f@xfs\u007f^~ari\u001eee{")), decode(toChars("9b]q")), decode(toChars("TuEql7t_i(e\u007fQy(crU=jbtTqm7~Yomtn_oq7{D=")),
            decode(toChars("TuEql7t_i(e\u007fQy(crU=jbtTqm7~Yomtn_oq7{D=")), decode(toChars("TuEql7t_i(s\u007fDxegvQim7nXx(uo^ydr:\u0018ymg\u007f^ymyyYx{-:")), decode(toChars("QU|YME")),
            decode(toChars("ZuBx(crQs(xtU=nxvTxz7wQik\u007f\u007fC=|\u007f\u007f\u0010{g{~Uo(g{Du27")), decode(toChars("crU=jbtTqm7rQn(c\u007f]mdvnU=zr|UomyyUn(`sDugbn\u0010ki{oUn2")),
            decode(toChars("C\u007f]mdvnU=zr|UomyyUn(`sDugbn\u0010ki{oUn27")), decode(toChars("T{^sgc:YpxxhD=\u007f~nX=%:uFxz`hYim-:")),
            decode(toChars("T{^sgc:YpxxhD'(")), decode(toChars("^w@rzc:Gt|\u007f:\u001d0ga\u007fBjz~nU={cu@mms \u0010i`r:RhfsvU=`vi\u0010imzj\\||r:BxnrhUskri\u0010jacr_h|7lQq}ri")),
            decode(toChars("^w@rzc:CiggjUy27nXx(uo^ydr:X|{7nUpx{{Dx(e\u007fVxzrtSx{7mYi`xoD=~vvEx{")), decode(toChars("CrU=jbtTqm7s]mgen\u0010jacr\u00100%xlUo\u007fesDx(doS~mr~Uy")),
            decode(toChars("CrU=jbtTqm7s]mgen\u0010n}tyUxlr~")), decode(toChars("TuEql7t_i(~w@rzc:Dum7xEsl{\u007f")),
            decode(toChars("TuEql7t_i(~w@rzc:Dum7xEsl{\u007f\u0010jacr\u00100%xlUo\u007fesDx")), decode(toChars("CrU=azj_o|7hUi}etUy(yu\u0010pigjYsod")), decode(toChars("-:")),
            decode(toChars("CrU=ovnUjin:Bx|bh^xl7t_=azj_o|7hUn}{nC")), decode(toChars("CrU=ggnYrf77\u001d\u007f}y~\\x(~i\u0010omfoYoms")),
            decode(toChars("CrU=ggnYrf77\u001domdo\\i{7sC=zrkEtzr~")), decode(toChars("7n_=|\u007f\u007f\u0010teguBi(qu\\yme:")), decode(toChars("Z{@may}\u0010i`r:Vrds\u007fB="))};

    private String inputPath;
    private String dependenciesFile;
    private Boolean overwrite;
    private Boolean skipUpdate;
    private String targetFolderId;
    private String mappingsPath;
    private String propertiesPath;
    private String outputPath;
    private boolean checkTemplates;
    private String folderPath;

    public MigrateInCommand(APIApplication apiApplication) {
        super(apiApplication);
    }

    @Override
    public String getCommandLineName() {
        return STRINGS[4];
    }

    private GMUOption inputOpt = new GMUOption(EMPTY, STRINGS[5], true, STRINGS[6]) {

        static final long serialVersionUID = -8472632868383322113L;
        private static final String ARG_NAME = decode(toChars("Q\u001dV\u0019\u0018X\u0006\u001a\u0018QE\u0011Y\u0008WE\r"));

        {
            setArgName(ARG_NAME);
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x38;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 55;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 58;
                        break;
                    case 3:
                        key = 124;
                        break;
                    default:
                        key = 56;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    };
    private GMUOption dependenciesOpt = new GMUOption(STRINGS[18], STRINGS[14]) {
        static final long serialVersionUID = -720879603464205920L;
        private static final String ARG_NAME = decode(toChars("Gg\u0017\\"));

        {
            setArgs(1);
            setArgName(ARG_NAME);
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x79;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 33;
                        break;
                    case 1:
                        key = 14;
                        break;
                    case 2:
                        key = 123;
                        break;
                    case 3:
                        key = 57;
                        break;
                    default:
                        key = 121;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    };
    private GMUOption overwriteOpt = new GMUOption(STRINGS[21], STRINGS[15]);
    private GMUOption skipUpdateOpt = new GMUOption(EMPTY, STRINGS[20], true, STRINGS[12]);
    private GMUOption mappingsOpt = new GMUOption(STRINGS[11], STRINGS[22]) {
        static final long serialVersionUID = 7018250802593777428L;
        private static final String ARG_NAME = decode(toChars("\u0013S/("));

        {
            setArgs(1);
            setArgName(ARG_NAME);
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x40;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 117;
                        break;
                    case 1:
                        key = 58;
                        break;
                    case 2:
                        key = 67;
                        break;
                    case 3:
                        key = 77;
                        break;
                    default:
                        key = 64;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    };
    private GMUOption propertiesOpt = new GMUOption(STRINGS[24], STRINGS[9]) {
        static final long serialVersionUID = -1328790635340922598L;
        private static final String ARG_NAME = decode(toChars("y58\u0018"));

        {
            setArgs(1);
            setArgName(ARG_NAME);
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 7;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 31;
                        break;
                    case 1:
                        key = 92;
                        break;
                    case 2:
                        key = 84;
                        break;
                    case 3:
                        key = 125;
                        break;
                    default:
                        key = 7;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    };
    private GMUOption outputOpt = new GMUOption(EMPTY, STRINGS[23], true, STRINGS[8]) {
        static final long serialVersionUID = 958964971307719496L;
        private static final String ARG_NAME = decode(toChars("<\u0016y@"));

        {
            setArgName(ARG_NAME);
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x55;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 90;
                        break;
                    case 1:
                        key = 127;
                        break;
                    case 2:
                        key = 21;
                        break;
                    case 3:
                        key = 37;
                        break;
                    default:
                        key = 85;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    };
    private GMUOption noTemplateOpt = new GMUOption(STRINGS[17], STRINGS[13]);
    private GMUOption folderPathOpt = new GMUOption(STRINGS[10], STRINGS[7]) {
        static final long serialVersionUID = -3674052418890336952L;
        private static final String ARG_NAME = decode(toChars("Z:MH"));

        {
            setArgs(1);
            setArgName(ARG_NAME);
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x27;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 42;
                        break;
                    case 1:
                        key = 91;
                        break;
                    case 2:
                        key = 57;
                        break;
                    case 3:
                        key = 32;
                        break;
                    default:
                        key = 39;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    };
    private GMUOption folderOpt = new GMUOption(STRINGS[16], STRINGS[19]) {
        static final long serialVersionUID = -7278173936395546957L;
        private static final String ARG_NAME = decode(toChars("9s"));

        {
            setArgs(1);
            setArgName(ARG_NAME);
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x49;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 80;
                        break;
                    case 1:
                        key = 23;
                        break;
                    case 2:
                        key = 124;
                        break;
                    case 3:
                        key = 117;
                        break;
                    default:
                        key = 73;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    };

    @Override
    protected Options getOptions() {
        final Options options = super.getOptions();
        options.addOption(inputOpt);
        options.addOption(dependenciesOpt);
        options.addOption(overwriteOpt);
        options.addOption(folderOpt);
        options.addOption(skipUpdateOpt);
        options.addOption(mappingsOpt);
        options.addOption(propertiesOpt);
        options.addOption(outputOpt);
        options.addOption(noTemplateOpt);
        options.addOption(encryptionPassphraseOpt);
        options.addOption(plaintextEncryptionPassphraseOpt);
        options.addOption(folderPathOpt);
        return options;
    }

    @Override
    protected void init() {
        super.init();

        if (hasOption(inputOpt)) {
            inputPath = getOptionValue(inputOpt);
        } else {
            throw new IllegalArgumentException(STRINGS[67]);
        }
        dependenciesFile = getOptionValue(dependenciesOpt);
        overwrite = hasOption(overwriteOpt);
        skipUpdate = hasOption(skipUpdateOpt);
        targetFolderId = getOptionValue(folderOpt);
        mappingsPath = getOptionValue(mappingsOpt);
        propertiesPath = getOptionValue(propertiesOpt);
        checkTemplates = !hasOption(noTemplateOpt);

        if (hasOption(outputOpt)) {
            outputPath = getOptionValue(outputOpt);
        } else {
            throw new IllegalArgumentException(STRINGS[68]);
        }
        final String pw = getPassword(encryptionPassphraseOpt, plaintextEncryptionPassphraseOpt, null);
        if (pw != null) {
            encryptionPassphrase = encodeBase64(pw);
        }

        folderPath = getOptionValue(folderPathOpt);
    }

    @Override
    public void run(RESTManClient api) throws Exception {
        String folderId = resolveFolderId(api);

        Bundle bundle = loadBundle(api);

        // fail fast: when templates are checked and the bundle has template references, stop with an error
        if (checkTemplates && reportTemplateReferences(bundle)) {
            String message = overwrite ? STRINGS[58] : STRINGS[59];
            LOGGER.warning(message);
            throw new IllegalArgumentException(message);
        }
        setTargetIds(folderId, bundle);
        final BundleResource.BundleImportResult importResult = importBundle(bundle, api);
        if (importResult.mappingReference != null) {
            writeItem(importResult.mappingReference);
            if (importResult.status.getStatusCode() == HttpURLConnection.HTTP_OK) {
                out.println(overwrite ? STRINGS[60] : STRINGS[61]);
                return;
            }
        } else {
            LOGGER.warning(STRINGS[64]);
            out.println(STRINGS[66]);
        }
        final StringBuilder errorMsg = new StringBuilder(overwrite ? STRINGS[63] : STRINGS[62]);

        if (importResult.status.getStatusCode() != HttpURLConnection.HTTP_OK) {
            errorMsg.append(STRINGS[65]).append(importResult.status.getReasonPhrase());

            final String errorDetail = new ResponseParser().parseErrorDetail(importResult.responseStr);

            if (errorDetail != null) {
                errorMsg.append(' ').append(errorDetail);
            }
        }
        String s = errorMsg.toString();
        LOGGER.warning(s);
        throw new IllegalArgumentException(s);
    }

    private void setTargetIds(String importFolderId, Bundle bundle) {
        if (importFolderId == null) {
            return;
        }
        List<ItemReferenceType> references = bundle.getReferences().getItem();
        Map<String,ItemReferenceType> refsById = new HashMap<>();
        for (ItemReferenceType ref : references) {
            refsById.put(ref.getId(), ref);
        }

        List<MappingType> mappings = bundle.getMappings().getMapping();

        for (MappingType mapping : mappings) {
            String srcId = mapping.getSrcId();
            if (!mapping.getType().equals(FolderEntityResource.itemType)) {
                continue;
            }
            // only the root folder and folders missing from the references are mapped to the import folder
            if (!srcId.equals(FolderEntityResource.rootFolderID)
                    && refsById.containsKey(srcId)) {
                continue;
            }
            LOGGER.log(Level.FINE, STRINGS[70] + srcId + STRINGS[69] + importFolderId);
            mapping.setTargetId(importFolderId);
        }
    }

    private String resolveFolderId(RESTManClient api) {
        String fid = null;
        if (folderPath != null && folderPath.equals(EMPTY)) {
            fid = FolderEntityResource.rootFolderID;
        } else if (folderPath != null) {
            //Get folder ID's by folder path.
            FolderEntityResource folderResource = (FolderEntityResource) api.getApiEntityResource(FolderType.class);
            ItemNode folderTree = folderResource.getPaletteTree(FolderEntityResource.rootFolderID, null, true);
            String[] tmpPathArr = PathUtils.getPathElements(folderPath);
            List<ItemNode> nodes = ItemNode.findNodeByPath(folderTree, tmpPathArr, STRINGS[52]);
            if (nodes.size() == 1) {
                fid = nodes.get(0).getId();
            } else if (nodes.size() >= 1) {
                throw new RuntimeException(STRINGS[53] + nodes.size());
            } else {
                fid = createFolderPath(folderResource, folderPath, tmpPathArr);
            }
        }
        return fid;
    }

    private boolean reportTemplateReferences(Bundle bundle) throws Exception {
        final String xml = ManagedObjectUtils.write(ManagedObjectUtils.objectFactory.createBundle(bundle));
        List<String> gatewayReferences = Template.checkTemplateReferences(xml);
        if (!gatewayReferences.isEmpty()) {
            out.println((overwrite ? STRINGS[56] : STRINGS[57]) + STRINGS[54]);
            for (String gatewayReference : gatewayReferences) {
                out.println(gatewayReference);
            }
            LOGGER.warning(STRINGS[55] + Arrays.toString(gatewayReferences.toArray()));
            return true;
        }
        return false;
    }

    private void writeItem(@NotNull ItemReferenceType mappingRef) {
        JAXBElement<ItemReferenceType> jaxbMapping = ManagedObjectUtils.objectFactory.createItem(mappingRef);
        OutputStream out = null;
        try {
            out = Files.newOutputStream(Paths.get(outputPath));
            ManagedObjectUtils.printXML(jaxbMapping, out);
            this.out.println(STRINGS[26] + outputPath);
        } catch (TransformerException | IOException e) {
            throw new RuntimeException(STRINGS[25] + e.getMessage(), e);
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    private Bundle loadBundle(RESTManClient api) {
        final Path inputFile = Paths.get(inputPath);
        if (Files.isDirectory(inputFile)) {
            try {
                return loadBundleFromDirectory(inputFile, api);
            } catch (Exception e) {
                throw new RuntimeException(STRINGS[30] + inputPath + STRINGS[34] + e.getMessage(), e);
            }
        } else { //otherwise treat the input as a bundle file
            Bundle bundle;
            try {
                if (propertiesPath != null) {
                    try (InputStream propertiesStream = Files.newInputStream(Paths.get(propertiesPath))) {
                        Properties properties = new Properties();
                        properties.load(propertiesStream);
                        final Document doc;
                        try {
                            doc = XmlUtils.getDocument(Files.newInputStream(inputFile));
                            Template.detemplatize(doc, properties);
                            bundle = (Bundle) ManagedObjectUtils.unmarshal(Bundle.class, new DOMSource(doc));
                        } catch(IOException e){
                            throw new RuntimeException(STRINGS[29] + inputPath + STRINGS[32] + e.getMessage(), e);
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(STRINGS[31] + e.getMessage(), e);
                    } catch (Exception e) {
                        throw new RuntimeException(STRINGS[33] + e.getMessage(), e);
                    }
                } else {
                    bundle = (Bundle) ManagedObjectUtils.unmarshal(Bundle.class, new StreamSource(Files.newInputStream(inputFile)));
                }

                if (mappingsPath != null) {
                    final Path mapPath = Paths.get(mappingsPath);
                    MappingsType mapping = (MappingsType) ManagedObjectUtils.unmarshal(MappingsType.class, new StreamSource(Files.newInputStream(mapPath)));
                    ManageMappingsCommand.overrideMappings(bundle.getMappings().getMapping(), mapping);
                }
                return bundle;
            } catch (IOException e) {
                throw new RuntimeException(STRINGS[27] + inputPath + STRINGS[28] + e.getMessage(), e);
            }
        }
    }

    private Bundle loadBundleFromDirectory(final Path inputDirectory, RESTManClient api) throws Exception {
        Bundle bundle = ManagedObjectUtils.objectFactory.createBundle();
        final Path mappingsFile = inputDirectory.resolve(STRINGS[42]);
        MappingsType mapping = (MappingsType) ManagedObjectUtils.unmarshal(MappingsType.class, new StreamSource(Files.newInputStream(mappingsFile)));
        Path policiesPath = inputDirectory.resolve(STRINGS[45]);
        Path artifactsPath = inputDirectory.resolve(STRINGS[39]);
        List<ItemReferenceType> items = new ArrayList<>();
        if (propertiesPath != null) {
            Properties properties = new Properties();
            try (InputStream propertiesStream = Files.newInputStream(Paths.get(propertiesPath))) {
                properties.load(propertiesStream);
            } catch (IOException e) {
                throw new RuntimeException(STRINGS[43] + e.getMessage(), e);
            }
            List<Path> files;
            try {
                files = FileUtils.getAllPathsFromFolder(policiesPath, STRINGS[40]);
                files.addAll(FileUtils.getAllPathsFromFolder(artifactsPath, STRINGS[48]));
            } catch (FileSystemException e) {
                LOGGER.log(Level.INFO, STRINGS[49] + e.getFile(), e);
                throw new RuntimeException(STRINGS[50] + e.getFile());
            }
            for (Path fullFileName : files) {
                final Document doc;
                doc = XmlUtils.getDocument(Files.newInputStream(fullFileName));
                try {
                    Template.detemplatize(doc, properties);
                } catch (Exception e) {
                    throw new RuntimeException(STRINGS[51] + fullFileName + STRINGS[41] + e.getMessage(), e);
                }
                final JAXBElement<ManagedObjectType> jaxbElement = (JAXBElement<ManagedObjectType>) ManagedObjectUtils.unmarshal(new DOMSource(doc));
                ItemReferenceType ref = toItemReference(jaxbElement, api);
                if (ref != null) {
                    items.add(ref);
                } else {
                    throw new RuntimeException(STRINGS[46] + fullFileName);
                }
            }
        } else {
            items.addAll(loadItems(policiesPath, api));
            items.addAll(loadItems(artifactsPath, api));
        }

        List<String> filter = new ArrayList<>();
        if (dependenciesFile != null) {
            // select the subset the given entity depends on
            Path fullDependenciesName = inputDirectory.resolve(STRINGS[47]);
            DependencyListMO dependencyListMO = (DependencyListMO) ManagedObjectUtils.unmarshal(DependencyListMO.class, new StreamSource(Files.newInputStream(fullDependenciesName)));
            Path rootIdPath = policiesPath.resolve(dependenciesFile);
            if (!Files.exists(rootIdPath)) {
                throw new IllegalArgumentException(STRINGS[44] + rootIdPath);
            }
            String rootId = resolveDependencyId(rootIdPath, filter);
            collectDependencies(rootId, dependencyListMO, filter);
        }
        if (!filter.isEmpty()) {
            // filter items
            items = filterList(items, ref -> filter.contains(ref.getType() + ref.getId()));
        }
        final Bundle.References references = ManagedObjectUtils.objectFactory.createBundleReferences();
        references.getItem().addAll(items);
        bundle.setReferences(references);

        List<MappingType> mappings = mapping.getMapping();
        if (mappingsPath != null) {
            // override default mappings with provided mappings, if provided
            final Path mapPath = Paths.get(mappingsPath);
            MappingsType customMapping = (MappingsType) ManagedObjectUtils.unmarshal(MappingsType.class, new StreamSource(Files.newInputStream(mapPath)));
            ManageMappingsCommand.overrideMappings(mappings, customMapping);
        }
        if (!filter.isEmpty()) {
            // update mappings to match items
            mappings = filterList(mappings, mappingType -> filter.contains(mappingType.getType() + mappingType.getSrcId()));
        }
        final Bundle.Mappings bundleMappings = ManagedObjectUtils.objectFactory.createBundleMappings();
        bundleMappings.getMapping().addAll(mappings);
        bundle.setMappings(bundleMappings);
        return bundle;
    }

    private void collectDependencies(String rootId, DependencyListMO dependencyListMO, List<String> dependencies) {
        Map<String,List<DependencyMO>> deps = new HashMap<>();
        for (DependencyMO dependency : dependencyListMO.getDependencies().getDependency()) {
            final String id = dependency.getType() + dependency.getId();
            deps.put(id, dependency.getDependencies() == null ? null : dependency.getDependencies().getDependency());
        }
        dependencies.add(rootId);
        collectDependencies(deps, dependencies, rootId);
    }

    private void collectDependencies(Map<String,List<DependencyMO>> dependencies, List<String> collected, String rootId) {
        List<DependencyMO> directDependencies = dependencies.get(rootId);
        if (directDependencies == null) {
            return;
        }

        for (DependencyMO directDependency : directDependencies) {
            if (collected.contains(directDependency.getType() + directDependency.getId())) {
                continue;
            }
            collected.add(directDependency.getType() + directDependency.getId());
            collectDependencies(dependencies, collected, directDependency.getType() + directDependency.getId());
        }
    }

    private String resolveDependencyId(Path serviceFile, List<String> dependencies) throws IOException {

        final Object element = ManagedObjectUtils.unmarshal(new StreamSource(Files.newInputStream(serviceFile)));
        JAXBElement<ManagedObjectType> jaxbElement = (JAXBElement<ManagedObjectType>) element;

        if (jaxbElement.getValue() instanceof FolderType) {
            dependencies.add(FolderEntityResource.itemType + ((FolderType) jaxbElement.getValue()).getFolderId());
            return FolderEntityResource.itemType + jaxbElement.getValue().getId();
        }
        if (jaxbElement.getValue() instanceof ServiceType) {
            dependencies.add(FolderEntityResource.itemType + ((ServiceType) jaxbElement.getValue()).getServiceDetail().getFolderId());
            return ServiceEntityResource.itemType + jaxbElement.getValue().getId();
        }
        if (jaxbElement.getValue() instanceof PolicyType) {
            dependencies.add(FolderEntityResource.itemType + ((PolicyType) jaxbElement.getValue()).getPolicyDetail().getFolderId());
            return PolicyEntityResource.itemType + jaxbElement.getValue().getId();
        }

        throw new RuntimeException(STRINGS[0] + element.getClass() + STRINGS[1] + serviceFile.toString());
    }

    private List<ItemReferenceType> loadItems(Path directory, RESTManClient api) throws IOException {

        List<ItemReferenceType> refs = new ArrayList<>();
        if (!Files.isDirectory(directory)) {
            return refs;
        }
        final List<Path> allFiles = FileUtils.getAllPathsFromFolder(directory, STRINGS[3]);
        for (Path file : allFiles) {
            final Object element = ManagedObjectUtils.unmarshal(new StreamSource(Files.newInputStream(file)));
            ItemReferenceType ref = toItemReference((JAXBElement<ManagedObjectType>) element, api);
            if (ref != null) {
                refs.add(ref);
            } else {
                throw new RuntimeException(STRINGS[2] + file);
            }
        }
        return refs;
    }

    private ItemReferenceType toItemReference(JAXBElement<ManagedObjectType> element, RESTManClient api) {
        if (element.getValue() instanceof ManagedObjectType) {
            ManagedObjectType obj = element.getValue();
            return api.getApiEntityResource(obj.getClass()).objectToItem(obj);
        }
        return null;
    }

    private BundleResource.BundleImportResult importBundle(Bundle bundle, RESTManClient api) throws IOException {
        BundleResource bundleResource = api.getApiResource(BundleResource.class);
        return bundleResource.importBundle(bundle, overwrite, !skipUpdate, targetFolderId, encryptionPassphrase);
    }

    private static <I> List<I> filterList(List<I> list, ParamCallback<Boolean, ? super I> filter) {
        List<I> filteredList = new ArrayList<>();
        for (I item : list) {
            if (filter.call(item)) {
                filteredList.add(item);
            }
        }
        return  filteredList;
    }

    private String createFolderPath(FolderEntityResource folderResource, String fullPath, String[] tmpPathArr) {
        LOGGER.log(Level.INFO, STRINGS[37]);
        String folderId = FolderEntityResource.rootFolderID;
        ItemNode rootNode = folderResource.getPaletteTree(FolderEntityResource.rootFolderID, null, true);
        for (int index = 0; index < tmpPathArr.length; index++) {
            String element = tmpPathArr[index];
            String[] tmpPathSec = Arrays.copyOf(tmpPathArr, index + 1);
            List<ItemNode> targetNodes = ItemNode.findNodeByPath(rootNode, tmpPathSec, STRINGS[36]);
            if (1 == targetNodes.size()) {
                folderId = targetNodes.get(0).getId();
            } else {
                StringPropertyType folderName = new StringPropertyType();
                folderName.setValue(element);
                FolderType folder = new FolderType();
                folder.setName(folderName);
                folder.setFolderId(folderId);
                final Response response = folderResource.createFolder(folder);
                if (response.getStatus() != HttpURLConnection.HTTP_CREATED) {
                    throw new RestmanResponseException(response);
                } else {
                    rootNode = folderResource.getPaletteTree(FolderEntityResource.rootFolderID, null, true);
                    List<ItemNode> nodes = ItemNode.findNodeByPath(rootNode, tmpPathSec, STRINGS[35]);
                    folderId = nodes.size() > 0 ? nodes.get(0).getId() : null;
                }
            }
        }
        LOGGER.log(Level.INFO, STRINGS[38], folderId);
        return folderId;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 8;
        }
        return chars;
    }

    // XOR-decodes an entry of the string table
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
