/*
 * Maps a policy entity; its name and folderId are held in the nested PolicyDetail element, and
 * itemName reads the name there.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class PolicyType extends ManagedObjectType {

    @XmlElement(name = "PolicyDetail")
    private PolicyDetail policyDetail;

    public PolicyDetail getPolicyDetail() {
        return policyDetail;
    }

    @Override
    public String itemName() {
        // The nested class's private field is readable here because Java lets an enclosing class
        // reach private members of its nested classes.
        return policyDetail.name;
    }

    public static class PolicyDetail {
        @XmlAttribute
        private String folderId;
        @XmlElement(name = "Name")
        private String name;

        public String getFolderId() {
            return folderId;
        }
    }
}
