/*
 * Maps one Mapping element as attributes.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * How one entity of a bundle is imported, and, in the gateway's answer, what was done.
 */
public class MappingType {

    @XmlAttribute
    private String action;
    /**
     * actionTaken and errorType have only getters; JAXB fills them from the gateway's answer
     * through field access.
     */
    @XmlAttribute
    private String actionTaken;
    @XmlAttribute
    private String errorType;
    @XmlAttribute
    private String type;
    @XmlAttribute
    private String srcId;
    @XmlAttribute
    private String targetId;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionTaken() {
        return actionTaken;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getType() {
        return type;
    }

    public String getSrcId() {
        return srcId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
