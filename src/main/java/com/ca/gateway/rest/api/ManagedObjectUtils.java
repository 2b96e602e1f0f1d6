/*
 * Converts between the restman XML model and text or streams through one JAXB context built from
 * ObjectFactory, so every class and element that ObjectFactory declares can be read or written.
 * write and printXML produce XML; the two unmarshal methods read it, either as a chosen class or
 * as whatever element the root names. JAXB failures come out as IllegalArgumentException, or as
 * TransformerException from printXML.
 */
package com.ca.gateway.rest.api;

import java.io.OutputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.util.JAXBSource;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Reads and writes the restman XML model.
 */
public final class ManagedObjectUtils {

    public static final ObjectFactory objectFactory = new ObjectFactory();

    /**
     * A JAXBContext can be shared across threads, so it is built once; marshallers and
     * unmarshallers cannot, so each method creates its own.
     */
    private static final JAXBContext context;

    static {
        try {
            // Passing the registry class is enough: JAXB learns the model classes from its factory
            // methods and element declarations.
            context = JAXBContext.newInstance(ObjectFactory.class);
        } catch (JAXBException e) {
            // A failure here surfaces as an ExceptionInInitializerError the first time the class
            // is used.
            throw new IllegalStateException(e);
        }
    }

    private ManagedObjectUtils() {
    }

    /**
     * @return the element as XML text
     */
    public static String write(JAXBElement<?> element) {
        try {
            final StringWriter writer = new StringWriter();
            // Formatted output makes the returned text indented and broken into lines.
            final Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(element, writer);
            return writer.toString();
        } catch (JAXBException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Writes a DOM node as it is, or a model element indented.
     */
    public static void printXML(Object xml, OutputStream out) throws TransformerException {
        // With no stylesheet the transformer copies its source unchanged to the stream.
        final Transformer transformer = TransformerFactory.newInstance().newTransformer();
        final Source source;
        // DOM nodes, such as parsed or templatized documents, are written without the indenting
        // properties set below.
        if (xml instanceof Node) {
            source = new DOMSource((Node) xml);
        } else {
            try {
                source = new JAXBSource(context, xml);
            } catch (JAXBException e) {
                throw new TransformerException(e);
            }
            // The indent-amount property, read by the JDK's built-in transformer, sets four spaces
            // per level; INDENT alone would only break lines.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        }
        transformer.transform(source, new StreamResult(out));
    }

    /**
     * @return the value of the document's root element, read as the given class
     */
    public static Object unmarshal(Class<?> type, Source source) {
        try {
            // Unmarshalling with a declared type ignores the root element's name and returns the
            // bound value, never a JAXBElement.
            return context.createUnmarshaller().unmarshal(source, type).getValue();
        } catch (JAXBException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * @return the document's root element, with the class that its name declares
     */
    public static Object unmarshal(Source source) {
        try {
            // The model classes have no root element annotations, so roots declared in
            // ObjectFactory come back as JAXBElement; RESTManClient.read relies on this when it
            // casts and unwraps.
            return context.createUnmarshaller().unmarshal(source);
        } catch (JAXBException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
