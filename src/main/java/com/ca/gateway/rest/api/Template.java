/*
 * Converts bundles into templates and back. templatizeBundle and templatizeFiles gather entity
 * elements and pass them to templatize, which asks the client's entity resources which child
 * elements vary by environment. templatize moves their values into properties and leaves ${key}
 * placeholders in the DOM, which it changes in place. detemplatize fills placeholders from
 * properties, and the checkTemplateReferences methods list the ones still left. The DOM methods
 * share one pattern and one XPath walk over every text and attribute node.
 */
package com.ca.gateway.rest.api;

import com.ca.gateway.rest.api.resource.ApiEntityResource;
import com.ca.gateway.rest.api.resource.RESTManClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns the environment-specific values of bundles into ${name} placeholders, and back.
 */
public final class Template {

    /**
     * Group 1 is the property name: one or more characters other than a closing brace, so the
     * empty form ${} never matches.
     */
    private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)}");

    private Template() {
    }

    /**
     * Replaces the environment-specific values of the entities of the bundle with placeholders.
     *
     * @param client the client whose entity resources tell which values are environment-specific
     * @return the values, one group per entity
     */
    public static Map<String, Properties> templatizeBundle(Document bundle, RESTManClient client) {
        final List<Element> entities = new ArrayList<>();
        // Matches Resource elements at any depth; only their direct element children count as
        // entities, while text and comment nodes between them are skipped.
        final NodeList resources = bundle.getElementsByTagName("Resource");
        for (int i = 0; i < resources.getLength(); i++) {
            for (Node child = resources.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element) {
                    entities.add((Element) child);
                }
            }
        }
        return templatize(entities, client);
    }

    /**
     * As {@link #templatizeBundle}, for documents that each hold one bare entity.
     */
    public static Map<String, Properties> templatizeFiles(Collection<Document> files, RESTManClient client) {
        final List<Element> entities = new ArrayList<>();
        for (Document file : files) {
            entities.add(file.getDocumentElement());
        }
        return templatize(entities, client);
    }

    private static Map<String, Properties> templatize(List<Element> entities, RESTManClient client) {
        final Map<String, Properties> groups = new HashMap<>();
        for (Element entity : entities) {
            // Local names are null unless the DOM was parsed namespace-aware, as
            // XmlUtils.getDocument does; elements no resource claims are skipped and get no group.
            final ApiEntityResource resource = client.getApiEntityResourceFromElementName(entity.getLocalName());
            if (resource == null) {
                continue;
            }
            // getElementsByTagName searches all descendants, so the first Name element in document
            // order, at any depth, gives the entity's name.
            final String name = entity.getElementsByTagName("Name").item(0).getTextContent();
            final Properties values = new Properties();
            for (String elementName : resource.getTemplateElements()) {
                final NodeList elements = entity.getElementsByTagName(elementName);
                for (int i = 0; i < elements.getLength(); i++) {
                    final Node element = elements.item(i);
                    // A value that already holds a placeholder is kept, so templatizing a template
                    // again leaves it unchanged.
                    if (!REFERENCE.matcher(element.getTextContent()).find()) {
                        // Example: a CLUSTER_PROPERTY named timeout with template element Value
                        // gets the key cluster_property.timeout.Value, and its text becomes
                        // ${cluster_property.timeout.Value}. Repeated elements of one name share a
                        // key, so the properties keep the last value read.
                        final String key = resource.getItemType().toLowerCase() + "." + name + "." + elementName;
                        values.setProperty(key, element.getTextContent());
                        element.setTextContent("${" + key + "}");
                    }
                }
            }
            // The group's key is the item type and name, as in CLUSTER_PROPERTY timeout; a second
            // entity with the same type and name replaces the first group.
            groups.put(resource.getItemType() + " " + name, values);
        }
        return groups;
    }

    /**
     * Replaces each placeholder that has a value among the properties with that value.
     *
     * @return the number of placeholders replaced
     */
    public static int detemplatize(Document document, Properties properties) {
        int replaced = 0;
        for (Node node : values(document)) {
            // Each text or attribute value is rewritten separately, so a placeholder split across
            // nodes is not found.
            final Matcher matcher = REFERENCE.matcher(node.getNodeValue());
            final StringBuffer value = new StringBuffer();
            while (matcher.find()) {
                final String property = properties.getProperty(matcher.group(1));
                if (property != null) {
                    replaced++;
                }
                matcher.appendReplacement(value, Matcher.quoteReplacement(property != null ? property : matcher.group()));
            }
            // Copies the text after the last match; without it, everything past the final
            // placeholder would be lost.
            matcher.appendTail(value);
            node.setNodeValue(value.toString());
        }
        return replaced;
    }

    /**
     * @return the placeholders left in the document
     */
    public static List<String> checkTemplateReferences(Document document) {
        final List<String> references = new ArrayList<>();
        for (Node node : values(document)) {
            references.addAll(checkTemplateReferences(node.getNodeValue()));
        }
        return references;
    }

    /**
     * @return the placeholders left in the XML text
     */
    public static List<String> checkTemplateReferences(String xml) {
        final List<String> references = new ArrayList<>();
        final Matcher matcher = REFERENCE.matcher(xml);
        while (matcher.find()) {
            references.add(matcher.group());
        }
        return references;
    }

    private static List<Node> values(Document document) {
        try {
            final NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                    .evaluate("//text() | //@*", document, XPathConstants.NODESET);
            final List<Node> values = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                values.add(nodes.item(i));
            }
            return values;
        } catch (XPathExpressionException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
