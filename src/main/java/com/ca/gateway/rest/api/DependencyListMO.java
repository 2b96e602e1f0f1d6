package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlElement;

/**
 * Every entity that an entity depends on, itself included, each with its direct dependencies.
 */
public class DependencyListMO {

    @XmlElement(name = "Dependencies")
    private DependencyMO.Dependencies dependencies;

    /**
     * Null when the answer has no Dependencies element.
     */
    public DependencyMO.Dependencies getDependencies() {
        return dependencies;
    }
}
