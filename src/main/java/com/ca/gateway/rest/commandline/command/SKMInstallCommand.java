/*
 * Installs a solution kit archive on the gateway through the solution kit manager resource. init
 * reads the archive path, which is required, plus the optional instance modifier, kit selection,
 * entity id replacements, parameters and mappings file. run opens the archive and the mappings as
 * streams, calls doRun, and passes the result to processSkmResult. The texts for the modifier and
 * selection options come from protected methods, and doRun is protected too, so subclasses can
 * change those texts and the call while keeping the option parsing and stream handling.
 */
package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.resource.RESTManClient;
import com.ca.gateway.rest.api.resource.impl.SolutionKitManagerResource;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Installs a solution kit from its archive (.skar).
 */
public class SKMInstallCommand extends SKMCommand {

    private static final Option skarOption = GMUOption.withArgument("skar", "file",
            "the solution kit archive (.skar)");
    private static final Option entityIdReplaceOption = GMUOption.withArgument("entityIdReplace", "oldId::newId",
            "use the gateway's entity newId where the kit has the entity oldId");
    private static final Option parameterOption = GMUOption.withArgument("parameter", "name=value",
            "a value that the kit's bundle takes for ${name}");
    private static final Option mappingsOption = GMUOption.withArgument("mappings", "file",
            "mappings that override those of the kit's bundle");

    static {
        // These options are static and shared, so their argument counts are set once when the
        // class loads. --entityIdReplace takes any number of values. --parameter takes two values
        // split at '=', so --parameter host=gw1 gives the name host and the value gw1.
        entityIdReplaceOption.setArgs(Option.UNLIMITED_VALUES);
        parameterOption.setArgs(2);
        parameterOption.setValueSeparator('=');
    }

    /**
     * These two options are per instance because their argument names and descriptions come from
     * overridable methods. The overrides run while this class's fields are initialized, before any
     * subclass field is set, so they can rely only on constants.
     */
    private final Option instanceModifierOption = GMUOption.withArgument("instanceModifier",
            getInstanceModifierOptionArgName(), getInstanceModifierOptionDescription());
    private final Option solutionKitSelectOption = GMUOption.withArgument("solutionKitSelect",
            getSolutionKitSelectsOptionArgName(), getSolutionKitSelectsOptionDescription());

    protected String instanceModifier;
    protected String[] solutionKitSelects;
    protected String[] entityIdReplaces;
    protected Properties parameters;
    private String skarPath;
    private String mappingsPath;

    public SKMInstallCommand(APIApplication apiApplication) {
        super(apiApplication);
        // Set here rather than in the static block because the option belongs to this instance.
        solutionKitSelectOption.setArgs(Option.UNLIMITED_VALUES);
    }

    @Override
    public String getCommandLineName() {
        return "install";
    }

    protected String getInstanceModifierOptionDescription() {
        return "a modifier that sets this installation of the kit apart from others";
    }

    protected String getInstanceModifierOptionArgName() {
        return "modifier";
    }

    protected String getSolutionKitSelectsOptionDescription() {
        return "the ids of the kits of the archive to install";
    }

    protected String getSolutionKitSelectsOptionArgName() {
        return "ids";
    }

    @Override
    protected Options getOptions() {
        final Options options = super.getOptions();
        options.addOption(skarOption);
        options.addOption(instanceModifierOption);
        options.addOption(solutionKitSelectOption);
        options.addOption(entityIdReplaceOption);
        options.addOption(parameterOption);
        options.addOption(mappingsOption);
        return options;
    }

    @Override
    protected void init() {
        super.init();
        skarPath = getOptionValue(skarOption);
        if (skarPath == null) {
            throw new IllegalArgumentException("The option --" + skarOption.getLongOpt() + " is required");
        }
        instanceModifier = getOptionValue(instanceModifierOption);
        // Each of these is null when its option is absent and is passed on as such to the install
        // call.
        solutionKitSelects = getOptionValues(solutionKitSelectOption);
        entityIdReplaces = getOptionValues(entityIdReplaceOption);
        // getOptionProperties gathers every name=value pair given with --parameter into one
        // Properties object.
        parameters = getOptionProperties(parameterOption);
        mappingsPath = getOptionValue(mappingsOption);
    }

    @Override
    protected void run(@NotNull RESTManClient client) throws Exception {
        // Both streams are closed when run ends, also on failure; the mappings resource may be
        // null, and try-with-resources skips closing it.
        try (InputStream input = Files.newInputStream(Paths.get(skarPath));
             InputStream mappings = mappingsPath == null ? null : Files.newInputStream(Paths.get(mappingsPath))) {
            processSkmResult(doRun(client, input, mappings));
        }
    }

    @NotNull
    protected SolutionKitManagerResource.Result doRun(@NotNull final RESTManClient client, @NotNull final InputStream input,
                                                      @Nullable final InputStream mappingsStream) {
        // Passes every parsed option to the install call unchanged; this must happen while run
        // still holds the streams open.
        return client.getApiResource(SolutionKitManagerResource.class)
                .install(input, instanceModifier, solutionKitSelects, entityIdReplaces, parameters, mappingsStream);
    }

    @Override
    protected String getSuccessMessage() {
        return "Solution kit installed";
    }

    @Override
    protected String getCompleteMessage() {
        return "Solution kit install completed";
    }

    @Override
    protected String getFailurePrefix() {
        return "Solution kit install failed";
    }
}
