package com.ca.gateway.rest.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * An item of restman: an entity's name, id and type, with the entity itself as its resource.
 */
public class ItemReferenceType {

    @XmlElement(name = "Name")
    private String name;
    @XmlElement(name = "Id")
    private String id;
    @XmlElement(name = "Type")
    private String type;
    /**
     * The wrapper takes any element. With lax, elements the context knows are read into model
     * classes, and the others stay DOM elements.
     */
    @XmlElementWrapper(name = "Resource")
    @XmlAnyElement(lax = true)
    private List<Object> resource;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the value of the item's resource (a managed object, or mappings), or null
     */
    public Object getResource() {
        // Only the first element counts; a missing or empty Resource gives null.
        if (resource == null || resource.isEmpty()) {
            return null;
        }
        final Object element = resource.get(0);
        // Elements declared in the object factory arrive wrapped in a JAXBElement and are
        // unwrapped. A DOM element or a bare object is returned as is.
        return element instanceof JAXBElement ? ((JAXBElement<?>) element).getValue() : element;
    }

    public void setResource(JAXBElement<?> resource) {
        // Copied into an ArrayList so the list stays modifiable.
        this.resource = new ArrayList<>(Collections.singletonList(resource));
    }
}
