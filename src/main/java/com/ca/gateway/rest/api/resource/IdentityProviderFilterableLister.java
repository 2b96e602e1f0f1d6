package com.ca.gateway.rest.api.resource;

import com.ca.gateway.rest.api.ItemsListReferenceType;

import org.jetbrains.annotations.Nullable;

/**
 * A resource whose entities belong to an identity provider, and can be listed by it.
 */
public interface IdentityProviderFilterableLister {

    /**
     * Lists only that provider's entities; the query has the same form as in listItems.
     */
    ItemsListReferenceType listItems(String identityProviderId, @Nullable String query);
}
