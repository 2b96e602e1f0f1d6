/*
 * Declares to JAXB the root elements of the restman model and the classes they bind to, so
 * ManagedObjectUtils can build its context from this class alone. Each createX(value) method wraps
 * a model object in an element with a plain, namespace-free name for writing; the no-argument
 * methods create the bundle and its two nested lists.
 */
package com.ca.gateway.rest.api;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * The elements of the restman XML model and the classes that they hold.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The no-argument factory methods also let JAXB find Bundle and its nested classes and create
     * them when reading.
     */
    public Bundle createBundle() {
        return new Bundle();
    }

    public Bundle.References createBundleReferences() {
        return new Bundle.References();
    }

    public Bundle.Mappings createBundleMappings() {
        return new Bundle.Mappings();
    }

    /**
     * Each declaration ties an element name to a class: reading a root element with this name
     * yields a JAXBElement holding a Bundle, and writing one of these elements produces the name.
     */
    @XmlElementDecl(name = "Bundle")
    public JAXBElement<Bundle> createBundle(Bundle value) {
        return new JAXBElement<>(new QName("Bundle"), Bundle.class, value);
    }

    /**
     * Item is also the element that ItemReferenceType's lax any-element resource is matched
     * against, so known entity elements inside a Resource are read as JAXBElement values.
     */
    @XmlElementDecl(name = "Item")
    public JAXBElement<ItemReferenceType> createItem(ItemReferenceType value) {
        return new JAXBElement<>(new QName("Item"), ItemReferenceType.class, value);
    }

    @XmlElementDecl(name = "List")
    public JAXBElement<ItemsListReferenceType> createList(ItemsListReferenceType value) {
        return new JAXBElement<>(new QName("List"), ItemsListReferenceType.class, value);
    }

    @XmlElementDecl(name = "Mappings")
    public JAXBElement<MappingsType> createMappings(MappingsType value) {
        return new JAXBElement<>(new QName("Mappings"), MappingsType.class, value);
    }

    @XmlElementDecl(name = "DependencyList")
    public JAXBElement<DependencyListMO> createDependencyList(DependencyListMO value) {
        return new JAXBElement<>(new QName("DependencyList"), DependencyListMO.class, value);
    }

    /**
     * The entity declarations from here on use the same element names that RESTManClient gives the
     * folder, service, policy and cluster property resources.
     */
    @XmlElementDecl(name = "Folder")
    public JAXBElement<FolderType> createFolder(FolderType value) {
        return new JAXBElement<>(new QName("Folder"), FolderType.class, value);
    }

    @XmlElementDecl(name = "Service")
    public JAXBElement<ServiceType> createService(ServiceType value) {
        return new JAXBElement<>(new QName("Service"), ServiceType.class, value);
    }

    @XmlElementDecl(name = "Policy")
    public JAXBElement<PolicyType> createPolicy(PolicyType value) {
        return new JAXBElement<>(new QName("Policy"), PolicyType.class, value);
    }

    @XmlElementDecl(name = "ClusterProperty")
    public JAXBElement<ClusterPropertyType> createClusterProperty(ClusterPropertyType value) {
        return new JAXBElement<>(new QName("ClusterProperty"), ClusterPropertyType.class, value);
    }
}
