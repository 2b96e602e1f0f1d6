/*
 * Sends solution kit archives to the gateway's solutionKitManagers endpoint. Install posts and
 * upgrade puts the same multipart form, which send builds, while uninstall issues a DELETE that
 * carries only query parameters. Every call wraps the gateway's answer in a Result, which reads
 * the status and the whole body as text at once.
 */
package com.ca.gateway.rest.api.resource.impl;

import com.ca.gateway.rest.api.resource.RESTManClient;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.StreamDataBodyPart;
import org.jetbrains.annotations.Nullable;

/**
 * Installs, upgrades and uninstalls solution kits: archives (.skar) that hold a kit's description and bundle.
 */
public class SolutionKitManagerResource {

    private static final String PATH = "solutionKitManagers";

    private final RESTManClient client;

    public SolutionKitManagerResource(RESTManClient client) {
        this.client = client;
    }

    public Result install(InputStream skar, @Nullable String instanceModifier, @Nullable String[] solutionKitSelects,
                          @Nullable String[] entityIdReplaces, @Nullable Properties parameters, @Nullable InputStream mappings) {
        return send(HttpMethod.POST, client.target(PATH),
                skar, instanceModifier, solutionKitSelects, entityIdReplaces, parameters, mappings);
    }

    /**
     * Replaces the installed kit that has the id (and the instance modifier) with the archive's.
     */
    public Result upgrade(InputStream skar, String upgradeId, @Nullable String instanceModifier, @Nullable String[] solutionKitSelects,
                          @Nullable String[] entityIdReplaces, @Nullable Properties parameters, @Nullable InputStream mappings) {
        // The installed kit to replace is named by the id query parameter, and the form itself is
        // built the same way as for install.
        return send(HttpMethod.PUT, client.target(PATH).queryParam("id", upgradeId),
                skar, instanceModifier, solutionKitSelects, entityIdReplaces, parameters, mappings);
    }

    /**
     * Removes the kits named, and what they installed.
     */
    public Result uninstall(String name, List<String> additional) {
        // Each name in additional becomes its own additional query value, e.g. [a, b] gives
        // additional=a&additional=b.
        return new Result(client.call(HttpMethod.DELETE,
                client.target(PATH).queryParam("name", name).queryParam("additional", additional.toArray()), null));
    }

    private Result send(String method, WebTarget target, InputStream skar, @Nullable String instanceModifier,
                        @Nullable String[] solutionKitSelects, @Nullable String[] entityIdReplaces,
                        @Nullable Properties parameters, @Nullable InputStream mappings) {
        final FormDataMultiPart form = new FormDataMultiPart();
        // The archive is always sent, as the part named file, whatever the other arguments are.
        form.bodyPart(new StreamDataBodyPart("file", skar));
        if (instanceModifier != null) {
            form.field("instanceModifier", instanceModifier);
        }
        // Selects and replaces are repeated fields, one for each array element in array order; a
        // null array adds none.
        addFields(form, "solutionKitSelect", solutionKitSelects);
        addFields(form, "entityIdReplace", entityIdReplaces);
        if (parameters != null) {
            for (String name : parameters.stringPropertyNames()) {
                // Each property becomes one parameter field written as name=value, e.g. key a with
                // value 1 gives a=1; the properties come from a set, so they are taken in no fixed
                // order.
                form.field("parameter", name + "=" + parameters.getProperty(name));
            }
        }
        if (mappings != null) {
            form.bodyPart(new StreamDataBodyPart("mappings", mappings));
        }
        // The form's own multipart media type is the request's content type, and the answer is
        // asked for as XML.
        return new Result(client.call(method, target.request(MediaType.APPLICATION_XML_TYPE),
                Entity.entity(form, form.getMediaType())));
    }

    private static void addFields(FormDataMultiPart form, String name, @Nullable String[] values) {
        if (values != null) {
            for (String value : values) {
                form.field(name, value);
            }
        }
    }

    public static class Result {
        public final Response.StatusType status;
        public final String responseStr;

        /**
         * Reading the body here consumes the response entity, so callers get the text only through
         * responseStr.
         */
        Result(Response response) {
            this.status = response.getStatusInfo();
            this.responseStr = response.readEntity(String.class);
        }
    }
}
