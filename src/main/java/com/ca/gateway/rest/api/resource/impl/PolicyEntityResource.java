/*
 * Binds item type POLICY to the restman path policies, element name Policy and entity class
 * PolicyType; all behaviour is inherited.
 */
package com.ca.gateway.rest.api.resource.impl;

import com.ca.gateway.rest.api.PolicyType;
import com.ca.gateway.rest.api.resource.ApiEntityResource;
import com.ca.gateway.rest.api.resource.RESTManClient;

public class PolicyEntityResource extends ApiEntityResource {

    public static final String itemType = "POLICY";

    public PolicyEntityResource(RESTManClient client) {
        super(client, itemType, "policies", "Policy", PolicyType.class);
    }
}
