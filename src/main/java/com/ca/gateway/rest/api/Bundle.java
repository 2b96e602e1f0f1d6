/*
 * Holds a bundle as restman reads and writes it: the References element lists items whose
 * resources are the entities, and the Mappings element says how each entity is imported.
 * ObjectFactory creates both nested subclasses, which add nothing to their parents.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlElement;

/**
 * A bundle: entities (its references) and how each is imported (its mappings).
 */
public class Bundle {

    @XmlElement(name = "References")
    private References references;
    @XmlElement(name = "Mappings")
    private Mappings mappings;

    public References getReferences() {
        return references;
    }

    public void setReferences(References references) {
        this.references = references;
    }

    public Mappings getMappings() {
        return mappings;
    }

    public void setMappings(Mappings mappings) {
        this.mappings = mappings;
    }

    public static class References extends ItemsListReferenceType {
    }

    public static class Mappings extends MappingsType {
    }
}
