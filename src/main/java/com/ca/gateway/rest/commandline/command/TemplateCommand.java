package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.ClientConfig;
import com.ca.gateway.rest.api.FileUtils;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.Template;
import com.ca.gateway.rest.api.XmlUtils;
import com.ca.gateway.rest.api.resource.RESTManClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.apache.commons.cli.Options;
import org.w3c.dom.Document;

/**
 * Command that templatizes a bundle file or a folder of files and writes the extracted properties.
 */
public class TemplateCommand extends Command {

	private static final Logger LOGGER = Logger.getLogger(TemplateCommand.class.getName());

	private String inputPath = null;
	private String outputPath = null;

	private final GMUOption inputOption = new GMUOption("", strings[25], true, 
			strings[24]) {
		static final long serialVersionUID = 6496253233804221992L;

		private static final String argName = decodeString(toCharArray("eu\u001aBIlnVC\u0000qy\u0015S\u0006qe"));

		{
			setArgName(argName);
		}

		private static char[] toCharArray(String str) {
			char[] ca = str.toCharArray();
			if (ca.length < 2)
				ca[0] ^= 0x69;
			return ca;
		}

		private static String decodeString(char[] ca) {
			for (int i = 0, len = ca.length; i < len; i++) {
				ca[i] ^= (char) (i % 5 == 0 ? 0x03 : i % 5 == 1 ? 0x1c : i % 5 == 2 ? 0x76 : i % 5 == 3 ? 0x27 : 0x69);
			}
			return new String(ca).intern();
		}
	};

	private final GMUOption outputOption = new GMUOption("", strings[27], true, strings[26]) {
		static final long serialVersionUID = -8590210886942973393L;

		private static final String argName = decodeString(toCharArray("5rMm"));

		{
			setArgName(argName);
			setArgs(1);
		}

		private static char[] toCharArray(String str) {
			char[] ca = str.toCharArray();
			if (ca.length < 2)
				ca[0] ^= 0x4b;
			return ca;
		}

		private static String decodeString(char[] ca) {
			for (int i = 0, len = ca.length; i < len; i++) {
				ca[i] ^= (char) (i % 5 == 0 ? 0x53 : i % 5 == 1 ? 0x1b : i % 5 == 2 ? 0x21 : i % 5 == 3 ? 0x08 : 0x4b);
			}
			return new String(ca).intern();
		}
	};

	private APIApplication app;

	private static final String[] strings = {
		decodeString(toCharArray("*Xnu\u0010?If")),
		decodeString(toCharArray("d\u001d")),
		decodeString(toCharArray("\u001dRvi\u0018~Slq\\)Ojq\u0019~Ik`\\.Olu\u0019,Ij`\u000f~[ji\u0019~")),
		decodeString(toCharArray("d\u001d")),
		decodeString(toCharArray("pEni")),
		decodeString(toCharArray("\u001dRvi\u0018~Slq\\.\\qv\u0019~Ik`\\8To`\\")),
		decodeString(toCharArray("\u001dRvi\u0018~Slq\\.\\qv\u0019~Ik`\\<Hma\u0010;\u001del\u0010;\u001d")),
		decodeString(toCharArray("\u001dRvi\u0018~Slq\\,Xba\\*Uf%\u001e+Sgi\u0019~Yjw\u0019=Ilw\u0005~\\w%")),
		decodeString(toCharArray("d\u001d")),
		decodeString(toCharArray("\u001dRvi\u0018~Slq\\,Xba\\*Uf%\u001e+Sgi\u0019~Yjw\u0019=Ilw\u0005~\\w%")),
		decodeString(toCharArray("\u001cHma\u0010;\u001dw`\u0011.Qbq\u0015$Xg>\\.Olu\u0019,Ij`\u000f~Jql\u0008*Xm")),
		decodeString(toCharArray("d\u001d")),
		decodeString(toCharArray("\u001dRvi\u0018~Slq\\,Xba\\*Uf%\u001e+Sgi\u0019~[ji\u0019~")),
		decodeString(toCharArray("\u001dRvi\u0018~Slq\\.\\qv\u0019~Ik`\\8To`\\")),
		decodeString(toCharArray("?Owl\u001a?^wv")),
		decodeString(toCharArray("d\u001d")),
		decodeString(toCharArray("pEni")),
		decodeString(toCharArray("d\u001d")),
		decodeString(toCharArray("\u001dRvi\u0018~Slq\\,Xba\\*Uf%\u001e+Sgi\u0019~[ji\u0019~")),
		decodeString(toCharArray("d\u001d")),
		decodeString(toCharArray("\u001dRvi\u0018~Slq\\.\\qv\u0019~Ik`\\<Hma\u0010;\u001del\u0010;\u001d")),
		decodeString(toCharArray(".Rol\u001f7Xp")),
		decodeString(toCharArray("\u001dRvi\u0018~Slq\\)Ojq\u0019~Ik`\\8To`\\")),
		decodeString(toCharArray("d\u001d")),
		decodeString(toCharArray("*Uf%\u001e+Sgi\u0019~[ji\u0019~Rq%\u001e+Sgi\u0019~Yjw\u0019=Ilw\u0005~Il%\u0008;Psi\u001d*Ty`\\vOfr\u000e7Iw`\u0012~Tm%\u000c2\\``U")),
		decodeString(toCharArray("<Hma\u0010;")),
		decodeString(toCharArray("*Uf%\u000c,Rs`\u000e*Tfv\\8To`\\*Ubq\\*Uf%\u0019&Iqd\u001f*Xg%\n?Qv`\u000f~\\q`\\)Ojq\u0008;S#q\u0013")),
		decodeString(toCharArray(".Olu\u0019,Ij`\u000f")),
		decodeString(toCharArray("\nUf%\u0013.Ijj\u0012~\u0010.u\u000e1Mfw\u00087Xp%\u0015-\u001dq`\r+Tq`\u0018")),
		decodeString(toCharArray("\nUf%\u0013.Ijj\u0012~\u0010.g\u00090Yo`\\7N#w\u0019/Hjw\u0019:"))};

	@Override
	public String getCommandLineName() {
		return strings[0];
	}

	public TemplateCommand(APIApplication app) {
		this.app = app;
	}

	@Override
	protected Options getOptions() {
		Options options = super.getOptions();
		options.addOption(inputOption);
		options.addOption(outputOption);
		return options;
	}

	@Override
	protected void init() {
		if (!this.hasOption(inputOption))
			throw new IllegalArgumentException(strings[29]);
		inputPath = this.getOptionValue(inputOption);
		
		if (!this.hasOption(outputOption))
			throw new IllegalArgumentException(strings[28]);
		outputPath = this.getOptionValue(outputOption);
	}

	@Override
	public void run() throws Exception {
		Path input = Paths.get(inputPath);
		RESTManClient client = app.getRESTManClientFactory().buildRESTMANClient(ClientConfig.getNoConnectionConfig());
		
		Map<String, Properties> propertiesMap;
		if (Files.isDirectory(input)) {
			Path policiesPath = input.resolve(strings[21]);
			Path artifactsPath = input.resolve(strings[14]);
			List<Path> files;
			try {
				files = FileUtils.getAllPathsFromFolder(policiesPath, strings[4]);
				files.addAll(FileUtils.getAllPathsFromFolder(artifactsPath, strings[16]));
			} catch (FileSystemException e) {
				LOGGER.log(Level.INFO, strings[9] + e.getFile(), e);
				throw new RuntimeException(strings[7] + e.getFile());
			}
			Map<Path, Document> filesMap = new HashMap<Path, Document>();
			for (Path file : files) {
				InputStream is = Files.newInputStream(file);
				try {
					filesMap.put(file, XmlUtils.getDocument(is));
				} catch (Exception e) {
					LOGGER.log(Level.INFO, strings[13] + file + (e.getMessage() == null ? "" : (strings[8] + e.getMessage())), e);
					throw new RuntimeException(strings[5] + file + (e.getMessage() == null ? "" : (strings[19] + e.getMessage())));
				} finally {
					FileUtils.closeQuietly(is);
				}
			}
			
			propertiesMap = Template.templatizeFiles(
					filesMap.values(), client);
			
			writeDocuments(filesMap);
		} else {
			Path file = input;
			Document bundle;
			
			try (InputStream is = Files.newInputStream(file);) {
				bundle = XmlUtils.getDocument(is);
			} catch (FileSystemException e) {
				LOGGER.log(Level.INFO, strings[12] + e.getFile() + (e.getReason() == null ? "" : (strings[17] + e.getReason())), e);
				throw new RuntimeException(strings[18] + e.getFile() + (e.getReason() == null ? "" : (strings[3] + e.getReason())));
			} catch (Exception e) {
				LOGGER.log(Level.INFO, strings[20] + file + (e.getMessage() == null ? "" : (strings[11] + e.getMessage())), e);
				throw new RuntimeException(strings[6] + file + (e.getMessage() == null ? "" : (strings[15] + e.getMessage())));
			}
			
			propertiesMap = Template.templatizeBundle(bundle, client);
			
			writeDocument(bundle, file);
		}
		
		writeProperties(propertiesMap);
		
		out.println(strings[10]);
	}

	private void writeDocuments(Map<Path, Document> map) {
		for (Path templateFilePath : map.keySet()) {
			Document document = map.get(templateFilePath);
			writeDocument(document, templateFilePath);
		}
	}

	private void writeDocument(Document document, Path file) {
		OutputStream os = null;
		try {
			os = Files.newOutputStream(file);
			ManagedObjectUtils.printXML(document, os);
		} catch (IOException | TransformerException e) {
			throw new RuntimeException(strings[22] + file + strings[23] + e.getMessage(), e);
		} finally {
			FileUtils.closeQuietly(os);
		}
	}

	private void writeProperties(Map<String, Properties> propertiesMap) {
		OutputStream os = null;
		try {
			os = Files.newOutputStream(Paths.get(outputPath));
			for (String key : new TreeSet<String>(propertiesMap.keySet())) {
				Properties props = propertiesMap.get(key);
				if (!props.isEmpty()) {
					props.store(os, key);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(strings[2] + outputPath + strings[1] + e.getMessage(), e);
		} finally {
			FileUtils.closeQuietly(os);
		}
	}

	private static char[] toCharArray(String str) {
		char[] ca = str.toCharArray();
		if (ca.length < 2)
			ca[0] ^= 0x7c;
		return ca;
	}

	private static String decodeString(char[] ca) {
		for (int i = 0, len = ca.length; i < len; i++) {
			ca[i] ^= (char) (i % 5 == 0 ? 0x5e : i % 5 == 1 ? 0x3d : i % 5 == 2 ? 0x3 : i % 5 == 3 ? 0x5 : 0x7c);
		}
		return new String(ca).intern();
	}
}
