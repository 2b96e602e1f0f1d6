/*
 * Maps one node of a dependency answer: the entity's id, type and name as attributes, with its
 * direct dependencies nested as further DependencyMO objects. A DependencyListMO holds these nodes
 * for a whole tree.
 */
package com.ca.gateway.rest.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * An entity and the entities it depends on directly.
 */
public class DependencyMO {

    @XmlAttribute
    private String id;
    @XmlAttribute
    private String type;
    @XmlAttribute
    private String name;
    @XmlElement(name = "Dependencies")
    private Dependencies dependencies;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Dependencies getDependencies() {
        return dependencies;
    }

    public static class Dependencies {
        @XmlElement(name = "Dependency")
        private List<DependencyMO> dependency;

        public List<DependencyMO> getDependency() {
            // Creates the list on first use, so callers get an empty list rather than null when
            // the element had no Dependency children, and any additions stay in this object.
            if (dependency == null) {
                dependency = new ArrayList<>();
            }
            return dependency;
        }
    }
}
