/*
 * Lists and manages users or groups through the inherited entity resource, with listing narrowed
 * to one identity provider.
 */
package com.ca.gateway.rest.api.resource.impl;

import com.ca.gateway.rest.api.ItemsListReferenceType;
import com.ca.gateway.rest.api.resource.ApiEntityResource;
import com.ca.gateway.rest.api.resource.IdentityProviderFilterableLister;
import com.ca.gateway.rest.api.resource.RESTManClient;

import org.jetbrains.annotations.Nullable;

/**
 * The resource of users or of groups: each belongs to an identity provider.
 */
public class IdentityEntityResource extends ApiEntityResource implements IdentityProviderFilterableLister {

    public IdentityEntityResource(RESTManClient client, String itemType, String path, String elementName) {
        // No entity class is passed, unlike the folder, policy and service resources.
        super(client, itemType, path, elementName, null);
    }

    @Override
    public ItemsListReferenceType listItems(String identityProviderId, @Nullable String query) {
        // The provider id goes in as the providerId query parameter, and the inherited listItems
        // then handles the optional query on that target.
        return listItems(client.target(path).queryParam("providerId", identityProviderId), query);
    }
}
