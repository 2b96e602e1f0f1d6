package com.ca.gateway.rest.api.resource.impl;

import com.ca.gateway.rest.api.Bundle;
import com.ca.gateway.rest.api.ItemReferenceType;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.MappingType;
import com.ca.gateway.rest.api.resource.RESTManClient;

import java.io.StringReader;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBElement;
import javax.xml.transform.stream.StreamSource;

import org.jetbrains.annotations.Nullable;

/**
 * Exports entities of the gateway as a bundle, and imports bundles.
 */
public class BundleResource {

    private static final String PATH = "bundle";

    private final RESTManClient client;

    public BundleResource(RESTManClient client) {
        this.client = client;
    }

    /**
     * @return the bundle of all entities, or of those whose ids are given, with what they depend on
     */
    public Bundle exportBundle(boolean all, @Nullable String folderId, @Nullable String serviceId, @Nullable String policyId) {
        // Each given filter adds one query parameter, so the filters combine. With all false and
        // no ids, the request carries none.
        WebTarget target = client.target(PATH);
        if (all) {
            target = target.queryParam("all", true);
        }
        if (folderId != null) {
            target = target.queryParam("folder", folderId);
        }
        if (serviceId != null) {
            target = target.queryParam("service", serviceId);
        }
        if (policyId != null) {
            target = target.queryParam("policy", policyId);
        }
        // The body is read as a Bundle; any other answer fails the cast with a ClassCastException.
        return (Bundle) client.read(client.call(HttpMethod.GET, target, null));
    }

    /**
     * Imports the bundle.
     *
     * @param overwrite            whether entities that exist take the bundle's version
     * @param update               whether the gateway is changed: if not, it only answers what it would do
     * @param targetFolderId       the folder that receives the bundle's root folder, or null
     * @param encryptionPassphrase the passphrase sent with the bundle, or null
     */
    public BundleImportResult importBundle(Bundle bundle, boolean overwrite, boolean update,
                                           @Nullable String targetFolderId, @Nullable String encryptionPassphrase) {
        // The caller's bundle is changed in place before it is sent, so it keeps the new target id
        // and actions afterwards. The bundle must have a mappings element.
        for (MappingType mapping : bundle.getMappings().getMapping()) {
            // Only the folder mapping whose source id equals rootFolderID takes the target folder.
            if (targetFolderId != null && FolderEntityResource.itemType.equals(mapping.getType())
                    && FolderEntityResource.rootFolderID.equals(mapping.getSrcId())) {
                mapping.setTargetId(targetFolderId);
            }
            // Only NewOrExisting mappings without a target id become NewOrUpdate. This includes
            // the root folder mapping only when no target folder was set above.
            if (overwrite && mapping.getTargetId() == null && "NewOrExisting".equals(mapping.getAction())) {
                mapping.setAction("NewOrUpdate");
            }
        }
        // test is the inverse of update: update false sends test=true.
        final Invocation.Builder request = client.target(PATH).queryParam("test", !update).request(MediaType.APPLICATION_XML_TYPE);
        if (encryptionPassphrase != null) {
            request.header("X-Encryption-Passphrase", encryptionPassphrase);
        }
        final Response response = client.call(HttpMethod.PUT, request,
                Entity.xml(ManagedObjectUtils.write(ManagedObjectUtils.objectFactory.createBundle(bundle))));
        // The body is read once into a string because the entity stream can be read only once, and
        // both the parse and the result need it.
        final String responseStr = response.readEntity(String.class);
        ItemReferenceType mappingReference = null;
        try {
            // An answer that unmarshals to anything but an item reference leaves mappingReference
            // null.
            final Object answer = ((JAXBElement<?>) ManagedObjectUtils.unmarshal(new StreamSource(new StringReader(responseStr)))).getValue();
            if (answer instanceof ItemReferenceType) {
                mappingReference = (ItemReferenceType) answer;
            }
        } catch (IllegalArgumentException notMappings) {
            // the answer holds no mappings
        }
        // The status and raw text are returned whatever the status, so callers decide on failure
        // themselves.
        return new BundleImportResult(mappingReference, response.getStatusInfo(), responseStr);
    }

    /**
     * Holds the gateway's answer to an import; a failed status does not throw here.
     */
    public static class BundleImportResult {
        /** the item that holds the gateway's answer for each mapping, or null */
        public final ItemReferenceType mappingReference;
        public final Response.StatusType status;
        public final String responseStr;

        BundleImportResult(ItemReferenceType mappingReference, Response.StatusType status, String responseStr) {
            this.mappingReference = mappingReference;
            this.status = status;
            this.responseStr = responseStr;
        }
    }
}
