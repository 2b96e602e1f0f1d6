/*
 * Binds item type SERVICE to the restman path services, element name Service and entity class
 * ServiceType; the extra Url argument goes to the inherited resource as it stands.
 */
package com.ca.gateway.rest.api.resource.impl;

import com.ca.gateway.rest.api.ServiceType;
import com.ca.gateway.rest.api.resource.ApiEntityResource;
import com.ca.gateway.rest.api.resource.RESTManClient;

public class ServiceEntityResource extends ApiEntityResource {

    public static final String itemType = "SERVICE";

    public ServiceEntityResource(RESTManClient client) {
        super(client, itemType, "services", "Service", ServiceType.class, "Url");
    }
}
