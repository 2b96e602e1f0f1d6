package com.ca.gateway.rest.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * A list of items, as restman answers a listing.
 */
public class ItemsListReferenceType {

    @XmlElement(name = "Item")
    private List<ItemReferenceType> item;

    public List<ItemReferenceType> getItem() {
        // Created on first access, so a list with no Item elements reads as empty.
        if (item == null) {
            item = new ArrayList<>();
        }
        return item;
    }
}
