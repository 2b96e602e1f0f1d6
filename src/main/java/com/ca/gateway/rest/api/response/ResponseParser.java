/*
 * Parses the answer text as XML and joins, in document order, the texts of Error/Detail elements
 * and a summary of each Mapping that carries errorType.
 */
package com.ca.gateway.rest.api.response;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads what restman says of an error: the detail of its error body, or the mappings that failed.
 */
public class ResponseParser {

    public String parseErrorDetail(Response response) {
        // Reads the whole body as a string, so the entity can't be read again afterwards unless it
        // was buffered.
        return parseErrorDetail(response.readEntity(String.class));
    }

    /**
     * @return the error's detail, or null if the answer tells none
     */
    public String parseErrorDetail(String responseStr) {
        final List<String> details = new ArrayList<>();
        try {
            final NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(
                    "//Error/Detail | //Mapping[@errorType]", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new InputSource(new StringReader(responseStr))), XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                final Element element = (Element) nodes.item(i);
                // A Mapping gives its type, srcId and errorType, e.g. type POLICY, srcId p1 and
                // errorType E give "POLICY p1: E"; a Detail gives its text.
                details.add(element.hasAttribute("errorType") ? element.getAttribute("type") + " "
                        + element.getAttribute("srcId") + ": " + element.getAttribute("errorType") : element.getTextContent());
            }
        } catch (Exception notXml) {
            // Any failure, such as text that is empty or not XML, yields null, just as when no
            // detail is found.
            return null;
        }
        return details.isEmpty() ? null : String.join("; ", details);
    }
}
