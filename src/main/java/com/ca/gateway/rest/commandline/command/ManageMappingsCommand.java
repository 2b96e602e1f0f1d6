/*
 * Reads mappings either from a whole bundle file or from the mappings file inside a bundle
 * directory. It sets each mapping that passes the type and srcId filters to one action and an
 * optional target id, and writes only those to a new mappings file. init checks and stores the
 * options that run then uses, and toMappingAction turns the chosen enum constant into the action
 * text that a mapping holds. overrideMappings stands apart: it swaps matching mappings in a list
 * for ones taken from a set of overrides.
 */
package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.Bundle;
import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.MappingType;
import com.ca.gateway.rest.api.MappingsType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Writes a mappings file from a bundle's mappings, each set to one action, for migrateIn --mappings.
 */
public class ManageMappingsCommand extends Command {

    private static final Option bundleOption = GMUOption.withArgument("bundle", "file or directory",
            "the bundle file or bundle directory whose mappings are read");
    private static final Option outputOption = GMUOption.withArgument("output", "file",
            "the mappings file to write");
    private static final Option actionOption = GMUOption.withArgument("action", "action",
            "the action the mappings take, one of " + Arrays.toString(ManageMappingsAction.values()));
    private static final Option typeOption = GMUOption.withArgument("type", "type",
            "only the mappings of entities of this type");
    private static final Option srcIdOption = GMUOption.withArgument("srcId", "id",
            "only the mapping of the entity with this id in the bundle");
    private static final Option targetIdOption = GMUOption.withArgument("targetId", "id",
            "the id of the entity on the gateway that the mappings name");

    private String bundlePath;
    private String outputPath;
    private ManageMappingsAction action;
    private String type;
    private String srcId;
    private String targetId;

    /**
     * @param application the application; this command works offline
     */
    public ManageMappingsCommand(APIApplication application) {
    }

    @Override
    public String getCommandLineName() {
        return "manageMappings";
    }

    @Override
    protected Options getOptions() {
        final Options options = super.getOptions();
        options.addOption(bundleOption);
        options.addOption(outputOption);
        options.addOption(actionOption);
        options.addOption(typeOption);
        options.addOption(srcIdOption);
        options.addOption(targetIdOption);
        return options;
    }

    @Override
    protected void init() {
        bundlePath = getOptionValue(bundleOption);
        outputPath = getOptionValue(outputOption);
        final String actionName = getOptionValue(actionOption);
        // All three are checked together, so the error names all of them, whichever one is
        // missing.
        if (bundlePath == null || outputPath == null || actionName == null) {
            throw new IllegalArgumentException("The options --bundle, --output and --action are required");
        }
        try {
            // Upper-casing lets new_or_update match NEW_OR_UPDATE, but a name without underscores,
            // such as NewOrUpdate, still fails here.
            action = ManageMappingsAction.valueOf(actionName.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unknown action " + actionName + "; the actions are "
                    + Arrays.toString(ManageMappingsAction.values()), e);
        }
        type = getOptionValue(typeOption);
        srcId = getOptionValue(srcIdOption);
        targetId = getOptionValue(targetIdOption);
    }

    @Override
    protected void run() throws Exception {
        final Path input = Paths.get(bundlePath);
        // A directory is read through its MigrateOutCommand.MAPPINGS_FILE entry, which holds a
        // mappings element; anything else is read as a full bundle.
        final List<MappingType> mappings = Files.isDirectory(input)
                ? ((MappingsType) ManagedObjectUtils.unmarshal(MappingsType.class,
                        new StreamSource(input.resolve(MigrateOutCommand.MAPPINGS_FILE).toFile()))).getMapping()
                : ((Bundle) ManagedObjectUtils.unmarshal(Bundle.class, new StreamSource(input.toFile()))).getMappings().getMapping();
        final MappingsType selected = new MappingsType();
        for (MappingType mapping : mappings) {
            // Type matches without regard to case, e.g. --type folder selects FOLDER mappings,
            // while srcId must match exactly; a filter that is left out matches every mapping.
            if ((type == null || type.equalsIgnoreCase(mapping.getType())) && (srcId == null || srcId.equals(mapping.getSrcId()))) {
                // The mapping read from the input is changed in place, and the same object goes
                // into the output.
                mapping.setAction(toMappingAction(action));
                // Without --targetId, each selected mapping keeps whatever target id it already
                // had.
                if (targetId != null) {
                    mapping.setTargetId(targetId);
                }
                selected.getMapping().add(mapping);
            }
        }
        MigrateOutCommand.write(ManagedObjectUtils.objectFactory.createMappings(selected), Paths.get(outputPath));
        // The count covers selected mappings only, so zero means no mapping passed the filters; an
        // empty mappings file is still written.
        out.println("Wrote " + selected.getMapping().size() + " mappings to " + outputPath);
    }

    /**
     * @return the action as a bundle's mapping names it
     */
    private static String toMappingAction(ManageMappingsAction action) {
        // The constant's ordinal is looked up in ManageMappingsActionSwitchMap.ordinalMap, and the
        // case number found picks the text; a number outside 1 to 9 throws.
        switch (ManageMappingsActionSwitchMap.ordinalMap[action.ordinal()]) {
            case 1:
                return "New";
            case 2:
                return "Update";
            case 3:
                return "Existing";
            case 4:
                return "ForceNew";
            case 5:
                return "Delete";
            case 6:
                return "Ignore";
            case 7:
                return "NewOrExisting";
            case 8:
                return "NewOrUpdate";
            case 9:
                return "DeleteOrIgnore";
            default:
                throw new IllegalArgumentException("Unknown action " + action);
        }
    }

    /**
     * Replaces each mapping that has an override of the same type and source id with that override.
     */
    public static void overrideMappings(List<MappingType> mappings, MappingsType overrides) {
        // Overrides are applied in order, so when two overrides share a type and source id, the
        // later one wins.
        for (MappingType override : overrides.getMapping()) {
            for (int i = 0; i < mappings.size(); i++) {
                // Every matching position is replaced, duplicates included. Mappings with no
                // override stay as they were, and overrides that match nothing are not added. The
                // list must support set.
                if (mappings.get(i).getType().equals(override.getType()) && mappings.get(i).getSrcId().equals(override.getSrcId())) {
                    mappings.set(i, override);
                }
            }
        }
    }
}
