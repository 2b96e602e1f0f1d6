/*
 * Connects to a gateway's REST management service and registers the resources it offers. The
 * constructor adds seven entity resources and two API resources; callers find entity resources by
 * model class, item type or element name, and API resources by class. Resources send requests by
 * building a WebTarget with target, sending it with call, and parsing the answer with read. The
 * Jersey client is built from the config on the first target call and then reused, so an offline
 * client that never builds a target never builds one.
 */
package com.ca.gateway.rest.api.resource;

import com.ca.gateway.rest.api.ClientConfig;
import com.ca.gateway.rest.api.ClusterPropertyType;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.resource.impl.BundleResource;
import com.ca.gateway.rest.api.resource.impl.FolderEntityResource;
import com.ca.gateway.rest.api.resource.impl.IdentityEntityResource;
import com.ca.gateway.rest.api.resource.impl.PolicyEntityResource;
import com.ca.gateway.rest.api.resource.impl.ServiceEntityResource;
import com.ca.gateway.rest.api.resource.impl.SolutionKitManagerResource;
import com.ca.gateway.rest.api.response.RestmanResponseException;

import java.io.StringReader;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBElement;
import javax.xml.transform.stream.StreamSource;

import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.jetbrains.annotations.Nullable;

/**
 * A client of a gateway's REST management service, and the resources it offers.
 */
public class RESTManClient {

    /**
     * Every target's path is appended to this prefix, so resource paths are relative and have no
     * leading slash.
     */
    private static final String BASE_PATH = "/restman/1.0/";

    private final ClientConfig config;
    /**
     * Stays null until target first builds it.
     */
    private Client client;
    /**
     * Lookups return the first match in this order, so an earlier resource wins over a later one
     * with the same key.
     */
    private final List<ApiEntityResource> entityResources = new ArrayList<>();
    /**
     * Keyed by the resource's own class, which lets getApiResource cast without a check.
     */
    private final Map<Class<?>, Object> apiResources = new HashMap<>();

    public RESTManClient(ClientConfig config) {
        this.config = config;
        entityResources.add(new FolderEntityResource(this));
        entityResources.add(new ServiceEntityResource(this));
        entityResources.add(new PolicyEntityResource(this));
        entityResources.add(new ApiEntityResource(this, "CLUSTER_PROPERTY", "clusterProperties", "ClusterProperty",
                ClusterPropertyType.class, "Value"));
        // Built with no entity class and no template elements, so getApiEntityResource never
        // returns this resource, and templatize adds only an empty group for identity providers.
        entityResources.add(new ApiEntityResource(this, "ID_PROVIDER", "identityProviders", "IdentityProvider", null));
        entityResources.add(new IdentityEntityResource(this, "USER", "users", "User"));
        entityResources.add(new IdentityEntityResource(this, "GROUP", "groups", "Group"));
        apiResources.put(BundleResource.class, new BundleResource(this));
        apiResources.put(SolutionKitManagerResource.class, new SolutionKitManagerResource(this));
    }

    public <T> T getApiResource(Class<T> type) {
        // Returns null for a class that was not registered.
        return type.cast(apiResources.get(type));
    }

    /**
     * @return the resource of the entities of the class, or null
     */
    public ApiEntityResource getApiEntityResource(Class<?> entityClass) {
        // Resources with no entity class never match, since equals with null is false.
        return findEntityResource(resource -> entityClass.equals(resource.getEntityClass()));
    }

    /**
     * @return the resource of the item type, or null
     */
    public ApiEntityResource getApiEntityResourceFromTypeName(String typeName) {
        return findEntityResource(resource -> resource.getItemType().equals(typeName));
    }

    /**
     * @return the resource of the entities that the XML element names, or null
     */
    public ApiEntityResource getApiEntityResourceFromElementName(String elementName) {
        return findEntityResource(resource -> resource.getElementName().equals(elementName));
    }

    private ApiEntityResource findEntityResource(Predicate<ApiEntityResource> test) {
        // A linear search; the list is small and fixed once the constructor has run.
        for (ApiEntityResource resource : entityResources) {
            if (test.test(resource)) {
                return resource;
            }
        }
        return null;
    }

    public List<String> getApiEntityResourcesItemTypes() {
        final List<String> types = new ArrayList<>();
        for (ApiEntityResource resource : entityResources) {
            types.add(resource.getItemType());
        }
        return types;
    }

    /**
     * @param path a path under the service's base path, with its query if any
     */
    public WebTarget target(String path) {
        // Building lazily keeps an offline client from ever creating a connection.
        if (client == null) {
            client = buildClient();
        }
        // Scheme, host, port and the base path are joined ahead of the given path, so a path of
        // folders reaches the folders resource under the base path.
        return client.target("https://" + config.getHost() + ":" + config.getPort() + BASE_PATH + path);
    }

    /**
     * Sends a request and reads the whole answer.
     */
    public Response call(String method, Invocation.Builder request, @Nullable Entity<?> entity) {
        // A null entity sends the request with no body, as the GET calls of ApiEntityResource
        // need.
        final Response response = entity == null ? request.method(method) : request.method(method, entity);
        // Buffering reads the whole body now, so it can be read more than once, both by read and
        // by RestmanResponseException.
        response.bufferEntity();
        return response;
    }

    public Response call(String method, WebTarget target, @Nullable String xml) {
        return call(method, target.request(MediaType.APPLICATION_XML_TYPE),
                xml == null ? null : Entity.entity(xml, MediaType.APPLICATION_XML_TYPE));
    }

    /**
     * @return the answer's XML read as the model, or a RestmanResponseException if it is not a success
     */
    public Object read(Response response) {
        // Any status outside 2xx throws, carrying the buffered response.
        if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
            throw new RestmanResponseException(response);
        }
        // The answer's root element has to be one declared in ObjectFactory, because
        // ManagedObjectUtils returns such roots as JAXBElement and the value is unwrapped here.
        return ((JAXBElement<?>) ManagedObjectUtils.unmarshal(
                new StreamSource(new StringReader(response.readEntity(String.class))))).getValue();
    }

    private Client buildClient() {
        final ClientBuilder builder = ClientBuilder.newBuilder();
        if (config.isTrustCertificate()) {
            builder.sslContext(trustingSslContext());
        }
        if (config.isTrustHostname()) {
            builder.hostnameVerifier((hostname, session) -> true);
        }
        final Client jerseyClient = builder.build();
        // Registered on every client, so multipart requests can be sent.
        jerseyClient.register(MultiPartFeature.class);
        // Basic authentication is added only when a user is set, and a null password is sent as an
        // empty one.
        if (config.getUsername() != null) {
            jerseyClient.register(HttpAuthenticationFeature.basic(config.getUsername(),
                    config.getPassword() == null ? "" : config.getPassword()));
        }
        return jerseyClient;
    }

    private static SSLContext trustingSslContext() {
        final TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            return context;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
