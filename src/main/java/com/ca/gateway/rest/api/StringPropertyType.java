/*
 * Holds a string as an element's own text; @XmlValue maps the field to that text.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlValue;

public class StringPropertyType {

    @XmlValue
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
