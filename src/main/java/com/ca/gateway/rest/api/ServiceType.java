/*
 * Maps a service entity; its name, folderId and Url are held in the nested ServiceDetail element,
 * and itemName reads the name there.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class ServiceType extends ManagedObjectType {

    @XmlElement(name = "ServiceDetail")
    private ServiceDetail serviceDetail;

    public ServiceDetail getServiceDetail() {
        return serviceDetail;
    }

    @Override
    public String itemName() {
        return serviceDetail.name;
    }

    public static class ServiceDetail {
        @XmlAttribute
        private String folderId;
        @XmlElement(name = "Name")
        private String name;
        @XmlElement(name = "Url")
        private String url;

        public String getFolderId() {
            return folderId;
        }
    }
}
