/*
 * Wraps one restman entity type: its item type name, URL path, XML element name, model class and
 * the elements whose values Template replaces with placeholders. The list, get and dependency
 * calls build a target under the path, send a GET through the client's call, and parse the answer
 * with client.read, which throws RestmanResponseException unless the status is a success.
 * objectToItem and toElement wrap model objects for writing.
 */
package com.ca.gateway.rest.api.resource;

import com.ca.gateway.rest.api.DependencyListMO;
import com.ca.gateway.rest.api.ItemReferenceType;
import com.ca.gateway.rest.api.ItemsListReferenceType;
import com.ca.gateway.rest.api.ManagedObjectType;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.client.WebTarget;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.jetbrains.annotations.Nullable;

/**
 * The restman resource of one type of entity.
 */
public class ApiEntityResource {

    /**
     * Subclasses use the client and path to build their own targets.
     */
    protected final RESTManClient client;
    private final String itemType;
    protected final String path;
    private final String elementName;
    private final Class<? extends ManagedObjectType> entityClass;
    /**
     * An empty array when the constructor got no template elements, so templatize then adds an
     * empty group for the entity.
     */
    private final String[] templateElements;

    /**
     * @param templateElements the elements of the entity whose values are environment-specific
     */
    public ApiEntityResource(RESTManClient client, String itemType, String path, String elementName,
                             @Nullable Class<? extends ManagedObjectType> entityClass, String... templateElements) {
        this.client = client;
        this.itemType = itemType;
        this.path = path;
        this.elementName = elementName;
        this.entityClass = entityClass;
        this.templateElements = templateElements;
    }

    public String getItemType() {
        return itemType;
    }

    public String getElementName() {
        return elementName;
    }

    public Class<? extends ManagedObjectType> getEntityClass() {
        return entityClass;
    }

    public String[] getTemplateElements() {
        return templateElements;
    }

    /**
     * @param query name=value that the items must match, or null for all
     */
    public ItemsListReferenceType listItems(@Nullable String query) {
        return listItems(client.target(path), query);
    }

    protected ItemsListReferenceType listItems(WebTarget target, @Nullable String query) {
        if (query != null) {
            // Splits at the first equals sign only: name=a=b sends a parameter name with value
            // a=b, and name alone sends name with an empty value.
            final String[] nameValue = query.split("=", 2);
            // queryParam returns a new target, so the value has to be reassigned.
            target = target.queryParam(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
        }
        // Listing answers are read as a List element, which ObjectFactory binds to
        // ItemsListReferenceType.
        return (ItemsListReferenceType) client.read(client.call(HttpMethod.GET, target, null));
    }

    public ItemReferenceType getItem(String id) {
        // The id is appended as the last segment of the path, with no escaping here.
        return (ItemReferenceType) client.read(client.call(HttpMethod.GET, client.target(path + "/" + id), null));
    }

    public DependencyListMO getDependencies(String id) {
        return (DependencyListMO) client.read(
                client.call(HttpMethod.GET, client.target(path + "/" + id + "/dependencies"), null));
    }

    public ItemReferenceType objectToItem(ManagedObjectType object) {
        final ItemReferenceType item = new ItemReferenceType();
        item.setId(object.getId());
        item.setName(object.itemName());
        // The item type comes from this resource, not from the object, so a caller has to pick the
        // resource that matches the object's class.
        item.setType(itemType);
        item.setResource(toElement(object));
        return item;
    }

    /**
     * @return the entity as the XML element of its type
     */
    @SuppressWarnings("unchecked")
    public JAXBElement<ManagedObjectType> toElement(ManagedObjectType object) {
        // Needs a resource built with an entity class, because JAXBElement refuses a null declared
        // type. The cast only changes the generic type, so the element is declared with the
        // entity's own class.
        return new JAXBElement<>(new QName(elementName), (Class<ManagedObjectType>) entityClass, object);
    }
}
