package dev.solririx.combatbasics;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;

/**
 * Loads the built plugin from target/classes into a fresh stand-in server with one world, as the
 * server loads a jar, so every test goes through the descriptor, onEnable and the registered handlers.
 */
abstract class PluginTest {
    static final Path DATA_FOLDER = Path.of("target", "CombatBasics");
    protected Server server;
    protected World world;
    protected JavaPlugin plugin;

    @BeforeEach
    void loadPlugin() throws Exception {
        // Each test starts from the bundled config, not one an earlier test left behind.
        Files.deleteIfExists(DATA_FOLDER.resolve("config.yml"));
        server = new Server();
        world = server.createWorld();
        plugin = server.load(Path.of("target", "classes"));
    }

    /** Whether the item's meta carries the plugin's byte tag, the way the plugin recognises books and runes. */
    protected boolean tagged(final ItemStack item, final String key) {
        return item != null && item.getItemMeta() != null
                && item.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(plugin, key), PersistentDataType.BYTE);
    }

    protected Location at(final double x, final double y, final double z) {
        return new Location(world, x, y, z);
    }
}
