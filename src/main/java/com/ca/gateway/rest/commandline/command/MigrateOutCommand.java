/*
 * Exports gateway entities chosen by command-line options and writes them as XML, either as one
 * bundle document or as a directory tree. init reads and checks the options. run then turns a
 * folder path into an id if one was given, asks the bundle resource for the export, and picks the
 * writer by format. In the directory layout, writeDirectory uses folderIdOf and folderPath to put
 * each folder, service and policy under policies/ in the directory of its parent folder. Every
 * file goes through write, which is package-private.
 */
package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.Bundle;
import com.ca.gateway.rest.api.FolderType;
import com.ca.gateway.rest.api.ItemNode;
import com.ca.gateway.rest.api.ItemReferenceType;
import com.ca.gateway.rest.api.ManagedObjectType;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.PolicyType;
import com.ca.gateway.rest.api.ServiceType;
import com.ca.gateway.rest.api.resource.ApiEntityResource;
import com.ca.gateway.rest.api.resource.RESTManClient;
import com.ca.gateway.rest.api.resource.impl.BundleResource;
import com.ca.gateway.rest.api.resource.impl.FolderEntityResource;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.jetbrains.annotations.NotNull;

/**
 * Exports entities of the gateway, with what they depend on, as a bundle file or a bundle directory.
 */
public class MigrateOutCommand extends MigrateCommand {

    /**
     * Name of the mappings file written at the top of a bundle directory.
     */
    static final String MAPPINGS_FILE = "mappings.xml";

    public enum OutputFormat {
        SINGLEFILE, DIRECTORY
    }

    private static final Option destOption = GMUOption.withArgument("dest", "file or directory",
            "where the bundle is written");
    private static final Option formatOption = GMUOption.withArgument("format", "singleFile or directory",
            "a bundle file (the default) or a bundle directory");
    private static final Option allOption = new GMUOption("all", "export every entity");
    private static final Option folderOption = GMUOption.withArgument("folder", "id",
            "export the folder with this id and what it holds");
    private static final Option folderNameOption = GMUOption.withArgument("folderName", "path",
            "export the folder at this path (/a/b) and what it holds");
    private static final Option serviceOption = GMUOption.withArgument("service", "id",
            "export the service with this id");
    private static final Option policyOption = GMUOption.withArgument("policy", "id",
            "export the policy with this id");

    /**
     * Filled by init from the parsed options and read by run and writeDirectory; run may overwrite
     * folderId.
     */
    private String dest;
    private OutputFormat format;
    private boolean all;
    private String folderId;
    private String folderName;
    private String serviceId;
    private String policyId;

    public MigrateOutCommand(APIApplication apiApplication) {
        super(apiApplication);
    }

    @Override
    public String getCommandLineName() {
        return "migrateOut";
    }

    @Override
    protected Options getOptions() {
        final Options options = super.getOptions();
        options.addOption(destOption);
        options.addOption(formatOption);
        options.addOption(allOption);
        options.addOption(folderOption);
        options.addOption(folderNameOption);
        options.addOption(serviceOption);
        options.addOption(policyOption);
        return options;
    }

    @Override
    protected void init() {
        super.init();
        // --dest has no default, so without it the command stops before any call to the gateway.
        dest = getOptionValue(destOption);
        if (dest == null) {
            throw new IllegalArgumentException("The option --" + destOption.getLongOpt() + " is required");
        }
        // The value is upper-cased before valueOf, so "singleFile" becomes SINGLEFILE and
        // "Directory" becomes DIRECTORY; any other word makes valueOf throw
        // IllegalArgumentException. Without the option, SINGLEFILE is used.
        format = OutputFormat.valueOf(getOptionValue(formatOption, OutputFormat.SINGLEFILE.name()).toUpperCase());
        all = hasOption(allOption);
        folderId = getOptionValue(folderOption);
        folderName = getOptionValue(folderNameOption);
        serviceId = getOptionValue(serviceOption);
        policyId = getOptionValue(policyOption);
        // Selectors may be combined and all of them go to exportBundle unchanged; only giving none
        // at all is refused.
        if (!all && folderId == null && folderName == null && serviceId == null && policyId == null) {
            throw new IllegalArgumentException("Nothing to export: give --all, --folder, --folderName, --service or --policy");
        }
    }

    @Override
    protected void run(@NotNull RESTManClient client) throws Exception {
        // A folder path wins over --folder: when both are given, the id found for the path
        // replaces folderId, which writeDirectory also reads.
        if (folderName != null) {
            final ItemNode tree = ((FolderEntityResource) client.getApiEntityResource(FolderType.class))
                    .getPaletteTree(FolderEntityResource.rootFolderID, null, true);
            // For --folderName /a/b, the elements a and b are matched down from the tree's root
            // against folder nodes; if several nodes match, the first is used.
            final List<ItemNode> nodes = ItemNode.findNodeByPath(tree, PathUtils.getPathElements(folderName), FolderEntityResource.itemType);
            if (nodes.isEmpty()) {
                throw new IllegalArgumentException("No folder at " + folderName);
            }
            folderId = nodes.get(0).getId();
        }
        // The export finishes before anything is written, so a failing export leaves the
        // destination untouched.
        final Bundle bundle = client.getApiResource(BundleResource.class).exportBundle(all, folderId, serviceId, policyId);
        final Path destination = Paths.get(dest);
        // The case number is looked up in OutputFormatSwitchMap.ordinalMap at the format's
        // ordinal: 1 writes the bundle as a single XML document at dest, 2 builds the directory
        // tree, and any other number is refused.
        switch (OutputFormatSwitchMap.ordinalMap[format.ordinal()]) {
            case 1:
                write(ManagedObjectUtils.objectFactory.createBundle(bundle), destination);
                break;
            case 2:
                writeDirectory(bundle, destination, client);
                break;
            default:
                throw new IllegalArgumentException("Unknown format " + format);
        }
        // The count is every item reference in the exported bundle, whatever its type.
        out.println("Wrote the bundle of " + bundle.getReferences().getItem().size() + " entities to " + destination);
    }

    /**
     * Writes mappings.xml, dependencies.xml, the folders, services and policies under policies/ in directories
     * that mirror the folder tree, and every other entity under artifacts/.
     */
    private void writeDirectory(Bundle bundle, Path directory, RESTManClient client) throws Exception {
        // createDirectories also creates dest itself when it is missing and accepts directories
        // that exist, so a second export into the same place overwrites files instead of failing.
        final Path policies = Files.createDirectories(directory.resolve("policies"));
        final Path artifacts = Files.createDirectories(directory.resolve("artifacts"));
        write(ManagedObjectUtils.objectFactory.createMappings(bundle.getMappings()), directory.resolve(MAPPINGS_FILE));
        // Dependencies come from the most specific selector: a service id wins over a policy id,
        // which wins over a folder id. With only --all, the root folder's dependencies are
        // written. Example: --service S --folder F writes the dependencies of service S.
        final ApiEntityResource dependenciesResource = client.getApiEntityResource(
                serviceId != null ? ServiceType.class : policyId != null ? PolicyType.class : FolderType.class);
        final String dependenciesId = serviceId != null ? serviceId : policyId != null ? policyId
                : folderId != null ? folderId : FolderEntityResource.rootFolderID;
        write(ManagedObjectUtils.objectFactory.createDependencyList(dependenciesResource.getDependencies(dependenciesId)),
                directory.resolve("dependencies.xml"));

        // All folders are collected first, so folderPath can climb from any entity to its
        // ancestors whatever the order of items in the bundle.
        final Map<String, FolderType> folders = new HashMap<>();
        for (ItemReferenceType item : bundle.getReferences().getItem()) {
            if (item.getResource() instanceof FolderType) {
                folders.put(item.getId(), (FolderType) item.getResource());
            }
        }
        for (ItemReferenceType item : bundle.getReferences().getItem()) {
            final ManagedObjectType entity = (ManagedObjectType) item.getResource();
            // For a folder this is its parent, so a folder's own file lands in its parent's
            // directory, next to its siblings.
            final String parentId = folderIdOf(entity);
            // Folders, and services or policies with a folder id, go under policies/. The root
            // folder has a null parent id, so folderPath returns an empty path and its file sits
            // directly in policies/. Entities of other types get null from folderIdOf and go flat
            // into artifacts/.
            final Path parent = entity instanceof FolderType || parentId != null
                    ? Files.createDirectories(policies.resolve(folderPath(folders, parentId))) : artifacts;
            // The resource for the item's type turns the entity into XML. The file name is the
            // item name, then its type in lower case, then .xml, so a service item named orders
            // becomes orders.service.xml; two items with the same name and type in one directory
            // write to the same file.
            write(client.getApiEntityResourceFromTypeName(item.getType()).toElement(entity),
                    parent.resolve(item.getName() + "." + item.getType().toLowerCase() + ".xml"));
        }
    }

    /**
     * Returns the id of the folder that holds the entity: a folder's parent, or the folder
     * recorded in a service's or policy's detail; any other type yields null.
     */
    private static String folderIdOf(ManagedObjectType entity) {
        if (entity instanceof FolderType) {
            return ((FolderType) entity).getFolderId();
        }
        if (entity instanceof ServiceType) {
            return ((ServiceType) entity).getServiceDetail().getFolderId();
        }
        return entity instanceof PolicyType ? ((PolicyType) entity).getPolicyDetail().getFolderId() : null;
    }

    /**
     * @return the names of the folder and its parents, below the root folder
     */
    private static Path folderPath(Map<String, FolderType> folders, String folderId) {
        Path path = Paths.get("");
        // Climbs from the given folder through parent ids, putting each name in front of the path
        // so far. It stops at a folder with no parent, the root, whose name is left out, or at an
        // id not in the map. Example: root holds A and A holds B; for B's id the path grows to B,
        // then A/B, and stops at root. A null or unknown id yields the empty path.
        for (FolderType folder = folders.get(folderId); folder != null && folder.getFolderId() != null;
             folder = folders.get(folder.getFolderId())) {
            path = Paths.get(folder.itemName()).resolve(path);
        }
        return path;
    }

    /**
     * Writes the element (a model element or a DOM node) to the file.
     */
    static void write(Object element, Path file) throws Exception {
        // newOutputStream creates the file or truncates an existing one, and the stream is closed
        // even when printing fails, which can leave a partial file.
        try (OutputStream os = Files.newOutputStream(file)) {
            ManagedObjectUtils.printXML(element, os);
        }
    }
}
