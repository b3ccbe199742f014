package dev.solririx.combatbasics;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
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

    /** Raises the event through the stand-in server, as Paper would, and hands it back for its outcome. */
    protected <E extends Event> E call(final E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    protected void ticks(final int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    protected NamespacedKey key(final String name) {
        return new NamespacedKey(plugin, name);
    }

    /** Whether the item's meta carries the plugin's byte tag, the way the plugin recognises books and runes. */
    protected boolean tagged(final ItemStack item, final String key) {
        return item != null && item.getItemMeta() != null
                && item.getItemMeta().getPersistentDataContainer().has(key(key), PersistentDataType.BYTE);
    }

    /** A new item of this type carrying the plugin's byte tag, as a rune book or runed tool. */
    protected ItemStack tag(final Material type, final String key) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(key(key), PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    protected Location at(final double x, final double y, final double z) {
        return new Location(world, x, y, z);
    }
}
