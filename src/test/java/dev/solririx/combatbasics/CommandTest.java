/*
 * Runs the combat command through the server's dispatcher, as the console or as a player, and
 * checks which books are given and the exact messages collected. It also checks tab completion on
 * the registered command. Message lists are compared whole, so an extra or reordered line fails a
 * test.
 */
package dev.solririx.combatbasics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandTest extends PluginTest {
    @Test
    void giveHandsHellByDefaultAndCutOnRequest() {
        Player player = server.join("Jugador1", at(0, 64, 0));
        // The lower-case player name here succeeds, as do the upper-case GIVE and CUT under the
        // longer command name on the next line, so player names, subcommand and rune match without
        // regard to case.
        server.dispatchCommand(server.console, "combat give jugador1");
        server.dispatchCommand(server.console, "combatbasics GIVE Jugador1 CUT");
        assertTrue(tagged(player.getInventory().getItem(0), "hell-rune-book"));
        assertTrue(tagged(player.getInventory().getItem(1), "cut-rune-book"));
        assertEquals(List.of("§aLibro de la runa Hell entregado a Jugador1.", "§aLibro de la runa Cut entregado a Jugador1."),
                server.consoleMessages);
    }

    @Test
    void fullInventoryDropsTheBookAtThePlayersFeet() {
        Player player = server.join("Jugador1", at(0, 64, 0));
        // The drop assertion below holds only if these 36 stones leave no free slot for the book.
        for (int slot = 0; slot < 36; slot++) player.getInventory().addItem(new ItemStack(Material.STONE));
        server.dispatchCommand(server.console, "combat give Jugador1 hell");
        Item drop = world.getEntitiesByClass(Item.class).get(0);
        assertTrue(tagged(drop.getItemStack(), "hell-rune-book"));
        // An x of 0 matches the player's own x, so the book drops where the player stands.
        assertEquals(0, drop.getLocation().getX());
    }

    @Test
    void refusesWrongShapesOfflinePlayersAndPlayersWithoutPermission() {
        Player player = server.join("Jugador1", at(0, 64, 0));
        // Each of these four lines gets the usage line, which gives the four copies expected
        // below: no subcommand, no player, an unknown rune, and an unknown subcommand.
        for (String line : List.of("combat", "combat give", "combat give Jugador1 fire", "combat take Jugador1")) {
            server.dispatchCommand(server.console, line);
        }
        server.dispatchCommand(server.console, "combat give Nadie");
        // The joined player is refused. The refusal goes to that player rather than the console,
        // and nothing reaches the inventory.
        server.dispatchCommand(player, "combat give Jugador1");
        String usage = "§eUsa: /combat give <jugador> [hell|cut]";
        assertEquals(List.of(usage, usage, usage, usage, "§cEse jugador no está conectado."), server.consoleMessages);
        assertEquals(List.of("§cNo tienes permiso para dar esta espada."), player.messages);
        assertNull(player.getInventory().getItem(0));
    }

    @Test
    void tabCompletesGiveThenOnlineNamesThenRuneByPrefix() {
        server.join("Jugador1", at(0, 64, 0));
        server.join("Otro", at(3, 64, 0));
        var command = server.getPluginCommand("combat");
        // Prefix matching on the first word ignores case. A word longer than give completes to
        // nothing.
        assertEquals(List.of("give"), command.tabComplete(server.console, "combat", new String[] {"GI"}));
        assertEquals(List.of(), command.tabComplete(server.console, "combat", new String[] {"givex"}));
        // Only online names starting with ju, in any case, are offered, so Otro is left out.
        assertEquals(List.of("Jugador1"), command.tabComplete(server.console, "combat", new String[] {"give", "ju"}));
        // An empty prefix returns both runes in order, and the player word x is not checked while
        // completing.
        assertEquals(List.of("hell", "cut"), command.tabComplete(server.console, "combat", new String[] {"give", "x", ""}));
        assertEquals(List.of(), command.tabComplete(server.console, "combat", new String[] {"take", "x"}));
    }
}
