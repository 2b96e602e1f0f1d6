/*
 * Parses XML streams into DOM documents.
 */
package com.ca.gateway.rest.api;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public final class XmlUtils {

    private XmlUtils() {
    }

    /**
     * Parses the stream, and closes it.
     */
    public static Document getDocument(InputStream in) throws IOException {
        try (InputStream is = in) {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness gives elements their local names, which Template uses to match
            // entity elements to resources.
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(is);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
