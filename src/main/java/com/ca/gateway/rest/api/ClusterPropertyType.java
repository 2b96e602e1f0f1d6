/*
 * Maps a cluster property's Name and Value elements; its item name is the Name element's text.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlElement;

/**
 * A gateway-wide name and value.
 */
public class ClusterPropertyType extends ManagedObjectType {

    @XmlElement(name = "Name")
    private String name;
    @XmlElement(name = "Value")
    private String value;

    @Override
    public String itemName() {
        return name;
    }
}
