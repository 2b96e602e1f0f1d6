/*
 * Maps a folder entity: a folderId attribute and a Name element whose text, wrapped in
 * StringPropertyType, is the folder's item name.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class FolderType extends ManagedObjectType {

    @XmlAttribute
    private String folderId;

    @XmlElement(name = "Name")
    private StringPropertyType name;

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public StringPropertyType getName() {
        return name;
    }

    public void setName(StringPropertyType name) {
        this.name = name;
    }

    @Override
    public String itemName() {
        return name.getValue();
    }
}
