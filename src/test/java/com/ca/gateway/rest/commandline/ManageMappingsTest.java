/*
 * Checks that manageMappings writes mappings for a bundle's entities and that migrateIn, given
 * those mappings, takes the action each one asks for. Each test creates a uniquely named folder
 * with a service and exports it with migrateOut as a single file. It then builds mappings with
 * manageMappings, imports with migrateIn, and reads the outcome for each entity back from the
 * results file through Gateway.outcome. manageMappings runs through Cli.run without connection
 * options and still succeeds.
 */
package com.ca.gateway.rest.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.gateway.rest.api.ManagedObjectUtils;
import com.ca.gateway.rest.api.MappingType;
import com.ca.gateway.rest.api.MappingsType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import javax.xml.transform.stream.StreamSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * manageMappings, and what each action does when migrateIn takes its mappings.
 */
public class ManageMappingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File mappings;
    private File results;

    /**
     * Only paths are set here; the commands create the files inside a temporary folder that is
     * removed after each test.
     */
    @Before
    public void files() {
        mappings = new File(tmp.getRoot(), "mappings.xml");
        results = new File(tmp.getRoot(), "results.xml");
    }

    @Test
    public void writesTheMatchingMappingsWithTheActionForMigrateIn() throws Exception {
        final String topId = Gateway.folder(Gateway.unique("mm"), Gateway.ROOT);
        final String serviceId = Gateway.service("svc", topId);
        final File bundle = Gateway.export(tmp.newFile("bundle.xml"), topId, "singleFile");

        // The --type filter keeps only the service, so the written file holds a single mapping.
        final Cli.Result result = Cli.run("manageMappings", "--bundle", bundle.getPath(), "--action", "NEW",
                "--type", "SERVICE", "--output", mappings.getPath());
        assertTrue(result.toString(), result.ok);
        final MappingsType written = (MappingsType) ManagedObjectUtils.unmarshal(MappingsType.class, new StreamSource(mappings));
        assertEquals(1, written.getMapping().size());
        final MappingType mapping = written.getMapping().get(0);
        assertEquals(serviceId, mapping.getSrcId());
        // The command-line action NEW is written into the mappings as New.
        assertEquals("New", mapping.getAction());

        // The service already exists on the gateway, so asking for New makes the import fail with
        // TargetExists, while the folder, which has no written mapping, is matched to the existing
        // one.
        assertFalse(Gateway.run("migrateIn", "--bundle", bundle.getPath(), "--mappings", mappings.getPath(),
                "--results", results.getPath()).ok);
        assertEquals("TargetExists", Gateway.outcome(results, serviceId));
        assertEquals("UsedExisting", Gateway.outcome(results, topId));
    }

    @Test
    public void eachActionHasItsOutcomeAtImport() throws Exception {
        final String topId = Gateway.folder(Gateway.unique("mm"), Gateway.ROOT);
        final String serviceId = Gateway.service("svc", topId);
        final File existing = Gateway.export(tmp.newFile("existing.xml"), topId, "singleFile");
        // A random UUID without its dashes gives a 32-character id that no entity created here
        // has.
        final String missingId = UUID.randomUUID().toString().replace("-", "");
        final File missing = tmp.newFile("missing.xml");
        // The second bundle is the first with every occurrence of the service id replaced, so
        // importing it names a service the gateway lacks.
        Files.write(missing.toPath(), new String(Files.readAllBytes(existing.toPath()), StandardCharsets.UTF_8)
                .replace(serviceId, missingId).getBytes(StandardCharsets.UTF_8));

        // Each row holds an action, the outcome expected for the entity that exists, and the
        // outcome for the missing one; for example, UPDATE updates the existing service but finds
        // no target for the missing id.
        final String[][] outcomes = {
                {"NEW", "TargetExists", "CreatedNew"},
                {"UPDATE", "UpdatedExisting", "TargetNotFound"},
                {"EXISTING", "UsedExisting", "TargetNotFound"},
                {"FORCE_NEW", "CreatedNew", "CreatedNew"},
                {"DELETE", "Deleted", "TargetNotFound"},
                {"IGNORE", "Ignored", "Ignored"},
                {"NEW_OR_EXISTING", "UsedExisting", "CreatedNew"},
                {"NEW_OR_UPDATE", "UpdatedExisting", "CreatedNew"},
                {"DELETE_OR_IGNORE", "Deleted", "Ignored"}};
        for (String[] outcome : outcomes) {
            for (int i = 1; i <= 2; i++) {
                final File bundle = i == 1 ? existing : missing;
                final String id = i == 1 ? serviceId : missingId;
                assertTrue(Cli.run("manageMappings", "--bundle", bundle.getPath(), "--action", outcome[0],
                        "--srcId", id, "--output", mappings.getPath()).ok);
                // The import's own success is ignored because several actions are expected to
                // fail; only the outcome recorded for the mapped id is checked.
                Gateway.run("migrateIn", "--bundle", bundle.getPath(), "--mappings", mappings.getPath(),
                        "--results", results.getPath(), "--skipUpdate", "true");
                assertEquals(outcome[0] + (i == 1 ? " of an existing entity" : " of a missing entity"),
                        outcome[i], Gateway.outcome(results, id));
            }
        }

        // An unknown action is refused, and the error lists the valid actions, among them
        // NEW_OR_UPDATE.
        final Cli.Result unknown = Cli.run("manageMappings", "--bundle", existing.getPath(), "--action", "BOGUS",
                "--output", mappings.getPath());
        assertFalse(unknown.ok);
        assertTrue(unknown.err, unknown.err.contains("NEW_OR_UPDATE"));
    }
}
