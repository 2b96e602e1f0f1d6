/*
 * Wraps the Mapping elements of a Mappings document or bundle section; getMapping creates the list
 * on first use so it is never null.
 */
package com.ca.gateway.rest.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class MappingsType {

    @XmlElement(name = "Mapping")
    private List<MappingType> mapping;

    public List<MappingType> getMapping() {
        if (mapping == null) {
            mapping = new ArrayList<>();
        }
        return mapping;
    }
}
