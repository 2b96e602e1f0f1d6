package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * An entity of the gateway, as restman sends and takes it.
 */
public abstract class ManagedObjectType {

    /**
     * Shared by every entity class; objectToItem copies it to the item's Id.
     */
    @XmlAttribute
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the entity's name, as items name it
     */
    public abstract String itemName();
}
