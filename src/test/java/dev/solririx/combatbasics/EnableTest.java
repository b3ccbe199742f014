/*
 * Checks what loading the plugin leaves behind: the config file in the data folder, twelve
 * handlers, one pending scheduled task, and a plugin-owned command that both names resolve to.
 */
package dev.solririx.combatbasics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class EnableTest extends PluginTest {
    @Test
    void enableWritesConfigAndRegistersHandlersTaskAndCommand() {
        assertTrue(Files.isRegularFile(DATA_FOLDER.resolve("config.yml")));
        // Twelve @EventHandler methods on the plugin, and the one per-tick display task.
        assertEquals(12, server.getPluginManager().handlerCount(plugin));
        assertEquals(1, server.getScheduler().pending(plugin));
        assertSame(plugin, server.getPluginCommand("combatbasics").getPlugin());
        // assertSame shows that the alias maps to the very same command object.
        assertSame(server.getPluginCommand("combatbasics"), server.getPluginCommand("combat"));
    }
}
