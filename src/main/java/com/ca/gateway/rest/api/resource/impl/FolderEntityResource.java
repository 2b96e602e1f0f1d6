package com.ca.gateway.rest.api.resource.impl;

import com.ca.gateway.rest.api.FolderType;
import com.ca.gateway.rest.api.ItemNode;
import com.ca.gateway.rest.api.ItemReferenceType;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.PolicyType;
import com.ca.gateway.rest.api.ServiceType;
import com.ca.gateway.rest.api.resource.ApiEntityResource;
import com.ca.gateway.rest.api.resource.RESTManClient;

import java.util.Arrays;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.core.Response;

import org.jetbrains.annotations.Nullable;

/**
 * Folders of the gateway; their item references and bundle mappings carry the type itemType.
 */
public class FolderEntityResource extends ApiEntityResource {

    public static final String itemType = "FOLDER";
    /**
     * BundleImportResource.importBundle retargets the mapping whose source id equals this.
     */
    public static final String rootFolderID = "00000000000000000000000000000000";

    public FolderEntityResource(RESTManClient client) {
        super(client, itemType, "folders", "Folder", FolderType.class);
    }

    /**
     * @return the gateway's answer to the creation of the folder
     */
    public Response createFolder(FolderType folder) {
        return client.call(HttpMethod.POST, client.target(path),
                ManagedObjectUtils.write(ManagedObjectUtils.objectFactory.createFolder(folder)));
    }

    /**
     * Reads a folder and what it holds.
     *
     * @param folderId  the folder's id
     * @param parent    the node that the folder's node is added to, or null
     * @param recursive whether the folders that it holds are read with their contents too
     * @return the folder's node
     */
    public ItemNode getPaletteTree(String folderId, @Nullable ItemNode parent, boolean recursive) {
        final ItemNode node = new ItemNode(getItem(folderId), parent);
        // Children are listed by type: folders first, then services, then policies, so they appear
        // in that order under each node.
        for (Class<?> type : Arrays.asList(FolderType.class, ServiceType.class, PolicyType.class)) {
            for (ItemReferenceType child : client.getApiEntityResource(type).listItems("folderId=" + folderId).getItem()) {
                if (recursive && itemType.equals(child.getType())) {
                    // The call adds its node under node itself, so its result is not needed.
                    getPaletteTree(child.getId(), node, true);
                } else {
                    // Without recursion, child folders stay leaves whose contents are not read.
                    new ItemNode(child, node);
                }
            }
        }
        return node;
    }
}
