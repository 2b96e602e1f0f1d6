/*
 * Carries a failed restman answer; the message is the status code and reason, e.g. "404 Not
 * Found".
 */
package com.ca.gateway.rest.api.response;

import javax.ws.rs.core.Response;

/**
 * A restman answer that is not a success.
 */
public class RestmanResponseException extends RuntimeException {

    static final long serialVersionUID = 4113820935473361924L;

    /**
     * The field is transient, so a deserialized copy has a null response.
     */
    private final transient Response response;

    public RestmanResponseException(Response response) {
        super(response.getStatus() + " " + response.getStatusInfo().getReasonPhrase());
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
