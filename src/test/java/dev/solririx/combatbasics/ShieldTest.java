/*
 * Tests shield disarming: a hoe hit on a player who blocks while facing the attacker knocks the
 * shield out as a tagged ItemDisplay. The display's velocity and spin live in its persistent data.
 * Each server tick steps its flight with gravity, wall and floor bounces and friction. Pickup
 * happens after a delay, either by the nearest player or by a right click. Displays keep moving
 * after a chunk reload and a plugin restart from their stored data alone.
 */
package dev.solririx.combatbasics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class ShieldTest extends PluginTest {
    private Player attacker;
    private Player blocker;

    /** Jugador1 holds a hoe; Jugador2, two blocks south on a stone floor, blocks facing him with a shield in the off hand. */
    private void duel() {
        // Stone at y 63 lies under both players, so neither stands over air.
        for (int x = -2; x < 3; x++) for (int z = 0; z < 6; z++) world.setBlockData(x, 63, z, Material.STONE.createBlockData());
        attacker = server.join("Jugador1", at(0.5, 64, 0.5));
        attacker.getInventory().setItemInMainHand(new ItemStack(Material.IRON_HOE));
        // Yaw 180 makes getDirection (0, 0, -1), so Jugador2 faces toward Jugador1 at z 0.5.
        blocker = server.join("Jugador2", new Location(world, 0.5, 64, 2.5, 180, 0));
        blocker.blocking = true;
        blocker.getInventory().setItemInOffHand(new ItemStack(Material.SHIELD));
    }

    private List<ItemDisplay> displays() {
        return world.getEntitiesByClass(ItemDisplay.class);
    }

    private double stored(final ItemDisplay display, final String key) {
        return display.getPersistentDataContainer().get(key(key), PersistentDataType.DOUBLE);
    }

    @Test
    void aHoeHitKnocksTheShieldOutOfTheBlockersHandAsATaggedDisplayFlyingAway() {
        duel();
        // The damage goes through the plugin's handlers with Jugador1 as the damager.
        blocker.damage(1, attacker);
        ItemDisplay display = displays().get(0);
        // The display starts one block above the blocker's feet, at the blocker's x and z.
        assertEquals(List.of(0.5, 65.0, 2.5), List.of(display.getLocation().getX(), display.getLocation().getY(), display.getLocation().getZ()));
        assertEquals(Material.SHIELD, display.getItemStack().getType());
        assertTrue(display.getPersistentDataContainer().has(key("shield-drop"), PersistentDataType.BYTE));
        // The horizontal 0.28 points along +Z, away from the attacker, and 0.34 points upward.
        assertEquals(List.of(0.0, 0.34, 0.28), List.of(stored(display, "velocity-x"), stored(display, "velocity-y"), stored(display, "velocity-z")));
        assertEquals(Material.AIR, blocker.getInventory().getItemInOffHand().getType());
        assertEquals(List.of("§e¡Tu escudo fue desarmado!"), blocker.messages);
        // The hit still deals its damage, since disarming does not cancel it.
        assertEquals(19, blocker.getHealth());
        // A shield in the main hand is knocked out the same way, which gives a second display.
        blocker.getInventory().setItemInMainHand(new ItemStack(Material.SHIELD));
        blocker.damage(1, attacker);
        assertEquals(Material.AIR, blocker.getInventory().getItemInMainHand().getType());
        assertEquals(2, displays().size());
    }

    @Test
    void noDisarmWithoutBlockingFacingAHoeAShieldAPlayerVictimOrTheSetting() {
        // The five spoilers are: not blocking, turned to yaw 0 so facing +Z away from the
        // attacker, a sword instead of a hoe, no shield, and the enabled setting off.
        List<Runnable> spoilers = List.of(() -> blocker.blocking = false,
                () -> blocker.teleport(at(0.5, 64, 2.5)),
                () -> attacker.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_SWORD)),
                () -> blocker.getInventory().setItemInOffHand(null),
                () -> plugin.getConfig().set("enabled", false));
        for (Runnable spoiler : spoilers) {
            duel();
            spoiler.run();
            blocker.damage(1, attacker);
            // Each spoiled hit still costs one health point.
            assertEquals(19, blocker.getHealth());
            // Re-enabling after each pass keeps the next pass down to its own spoiler.
            plugin.getConfig().set("enabled", true);
        }
        // A plain living entity as the victim is the sixth case, and none of the six leaves a
        // display.
        world.spawn(at(0.5, 64, 2.5), LivingEntity.class, entity -> { }).damage(1, attacker);
        assertTrue(displays().isEmpty());
    }

    /** A shield display with this stored velocity, tracked the way a reloaded chunk's displays are. */
    private ItemDisplay thrown(final double x, final double y, final double vx, final double vy) {
        ItemDisplay display = world.spawn(at(x, y, 0.5), ItemDisplay.class, entity -> {
            entity.setItemStack(new ItemStack(Material.SHIELD));
            entity.getPersistentDataContainer().set(key("shield-drop"), PersistentDataType.BYTE, (byte) 1);
            entity.getPersistentDataContainer().set(key("velocity-x"), PersistentDataType.DOUBLE, vx);
            entity.getPersistentDataContainer().set(key("velocity-y"), PersistentDataType.DOUBLE, vy);
        });
        // Chunk (0, 0) covers x and z 0 to 15, the block coordinate shifted right by 4, so each
        // display here starts inside it.
        world.unloadChunk(0, 0);
        world.loadChunk(0, 0);
        return display;
    }

    @Test
    void aShieldFallsBouncesOffWallsAndFloorSlidesSpinsAndWaitsAtAnUnloadedChunk() {
        // The stone block at x 2, y 70 is the wall and the floor runs under x 4 to 8. Chunk 1,
        // from x 16 on, is unloaded.
        world.setBlockData(2, 70, 0, Material.STONE.createBlockData());
        for (int x = 4; x < 9; x++) world.setBlockData(x, 63, 0, Material.STONE.createBlockData());
        world.unloadChunk(1, 0);
        ItemDisplay flying = thrown(0.5, 70, 0.1, 0);
        ItemDisplay walled = thrown(1.95, 70, 0.1, 0);
        ItemDisplay landing = thrown(4.5, 64.5, 0, -0.3);
        ItemDisplay resting = thrown(7.5, 64.3, 0.2, 0);
        ItemDisplay waiting = thrown(15.9, 70, 0.2, 0);
        ticks(1);
        // Gravity changes vy from 0 to -0.04 before the move, so y drops to 69.96 in the same tick
        // while x gains 0.1.
        assertEquals(List.of(0.6, 69.96), List.of(flying.getLocation().getX(), flying.getLocation().getY()));
        assertEquals(-0.04, stored(flying, "velocity-y"));
        assertEquals(List.of(0.13, 0.07, 0.11), List.of(stored(flying, "rotation-yaw"), stored(flying, "rotation-pitch"), stored(flying, "rotation-roll")));
        // Moving 0.1 from 1.95 would enter the wall at x 2. The shield stays put, and vx flips and
        // keeps 45%, giving -0.045.
        assertEquals(List.of(1.95, -0.1 * 0.45), List.of(walled.getLocation().getX(), stored(walled, "velocity-x")));
        // vy of -0.3 plus gravity of -0.04 is -0.34. The floor flips that and scales it by 0.55 to
        // 0.187, and the shield stays at 64.5 for this tick.
        assertEquals(List.of(64.5, 0.187), List.of(landing.getLocation().getY(), stored(landing, "velocity-y")));
        // Lying on the floor, the shield gets no downward speed and loses 10% of its slide, from
        // 0.2 to 0.18.
        assertEquals(List.of(0.0, 0.2 * 0.9), List.of(stored(resting, "velocity-y"), stored(resting, "velocity-x")));
        // Reaching x 16.1 would put it in unloaded chunk 1, so it neither moves nor changes speed.
        assertEquals(List.of(15.9, 0.2), List.of(waiting.getLocation().getX(), stored(waiting, "velocity-x")));
    }

    @Test
    void theNearestPlayerPicksTheShieldUpOnceTheDelayIsOver() {
        plugin.getConfig().set("launch-horizontal", 0.0);
        plugin.getConfig().set("launch-vertical", 0.0);
        duel();
        blocker.damage(1, attacker);
        // With no launch the shield stays by the blocker, the nearest player. It is still there
        // after 9 ticks and is taken on the tenth.
        ticks(9);
        assertTrue(displays().get(0).isValid());
        ticks(1);
        assertTrue(displays().isEmpty());
        // Slot 0 was free because the shield came from the off hand.
        assertEquals(Material.SHIELD, blocker.getInventory().getItem(0).getType());
        // The pickup sound reaches the blocker as a single entry.
        assertEquals(List.of(Sound.ENTITY_ITEM_PICKUP), blocker.heard);
    }

    @Test
    void aFullInventoryLeavesTheShieldAndARightClickTakesItAfterTheDelay() {
        duel();
        for (int slot = 0; slot < 36; slot++) blocker.getInventory().addItem(new ItemStack(Material.STONE));
        blocker.damage(1, attacker);
        ItemDisplay display = displays().get(0);
        Player other = server.join("Jugador3", at(9, 64, 9));
        // A right click before the delay is cancelled but does not take the shield, which is still
        // there 30 ticks later.
        assertTrue(call(new PlayerInteractEntityEvent(other, display)).isCancelled());
        ticks(30);
        // The delay has passed, yet the shield remains: the full blocker does not get it, and
        // Jugador3 stands 9 blocks off on each axis.
        assertTrue(display.isValid());
        assertTrue(call(new PlayerInteractEntityEvent(other, display)).isCancelled());
        // After the delay, a right click from a player other than the blocker takes it into that
        // player's first slot.
        assertFalse(display.isValid());
        assertEquals(Material.SHIELD, other.getInventory().getItem(0).getType());
    }

    @Test
    void aShieldWaitsWhileItsChunkIsUnloadedAndMovesOnAfterReloadAndRestart() throws Exception {
        ItemDisplay display = thrown(0.5, 70, 0.1, 0);
        world.unloadChunk(0, 0);
        // While its chunk is unloaded, the display does not move across three ticks.
        ticks(3);
        assertEquals(0.5, display.getLocation().getX());
        world.loadChunk(0, 0);
        ticks(1);
        // Once reloaded, it moves on from 0.5 by its stored 0.1 in the first tick.
        assertEquals(0.6, display.getLocation().getX(), 1e-9);
        server.disable(plugin);
        // The restarted plugin finds the display with its stored data in the loaded chunk, so its
        // flight continues at 0.1 per tick.
        plugin = server.load(Path.of("target", "classes"));
        ticks(1);
        assertEquals(0.7, display.getLocation().getX(), 1e-9);
    }
}
