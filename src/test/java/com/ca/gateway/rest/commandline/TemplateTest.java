package com.ca.gateway.rest.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.gateway.rest.api.FileUtils;
import com.ca.gateway.rest.api.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * template and detemplate, offline, on bundles that migrateOut wrote.
 */
public class TemplateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static List<String> texts(File bundle) throws Exception {
        final List<String> texts = new ArrayList<>();
        for (Path file : bundle.isDirectory() ? FileUtils.getAllPathsFromFolder(bundle.toPath(), ".xml")
                : Collections.singletonList(bundle.toPath())) {
            texts.add(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        }
        return texts;
    }

    private static Document document(String xml) throws Exception {
        return XmlUtils.getDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void templateThenDetemplateGivesTheBundleBack() throws Exception {
        final String topId = Gateway.folder(Gateway.unique("tpl"), Gateway.ROOT);
        Gateway.service("svc", topId);
        for (String format : new String[]{"singleFile", "directory"}) {
            final File bundle = Gateway.export(new File(tmp.getRoot(), format), topId, format);
            final List<String> original = texts(bundle);
            final File properties = new File(tmp.getRoot(), format + ".properties");

            final Cli.Result template = Cli.run("template", "--bundle", bundle.getPath(), "--properties", properties.getPath());
            assertTrue(template.toString(), template.ok);
            final String templated = String.join("", texts(bundle));
            assertFalse(templated, templated.contains("<Url>/svc</Url>"));
            assertTrue(templated, templated.contains("<Url>${service.svc.Url}</Url>"));
            assertTrue(new String(Files.readAllBytes(properties.toPath()), StandardCharsets.UTF_8).contains("service.svc.Url=/svc"));

            final Cli.Result detemplate = Cli.run("detemplate", "--bundle", bundle.getPath(), "--properties", properties.getPath());
            assertTrue(detemplate.toString(), detemplate.ok);
            assertTrue(detemplate.out, detemplate.out.contains("1"));
            final List<String> restored = texts(bundle);
            for (int i = 0; i < original.size(); i++) {
                assertTrue(restored.get(i), document(original.get(i)).isEqualNode(document(restored.get(i))));
            }
        }
    }

    @Test
    public void aPlaceholderWithoutValueIsReportedAsATemplateReference() throws Exception {
        final File bundle = tmp.newFile("bundle.xml");
        Files.write(bundle.toPath(), "<Bundle><References/><Mappings/>${known}${unknown}</Bundle>".getBytes(StandardCharsets.UTF_8));
        final File properties = tmp.newFile("values.properties");
        Files.write(properties.toPath(), "known=value\n".getBytes(StandardCharsets.UTF_8));

        final Cli.Result result = Cli.run("detemplate", "--bundle", bundle.getPath(), "--properties", properties.getPath());
        assertTrue(result.out, result.out.contains("${unknown}"));
        assertFalse(result.out, result.out.contains("${known}"));
        assertEquals(1, texts(bundle).get(0).split("value", -1).length - 1);
    }
}
