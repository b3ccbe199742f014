/*
 * Drives the Hell and Cut runes through the events the plugin handles: anvil preparation and
 * result clicks, bow shots and projectile hits, loot generation, melee attacks and block breaks.
 * Rune books and runed items are recognised only by their byte tags. The helpers set those tags
 * directly, so a test can start at any step. Fireball timing is measured by counting server ticks.
 * Settings changed through getConfig take effect on the next event and last for the rest of that
 * test. The world records played sounds and particles, and several checks compare that record
 * whole.
 */
package dev.solririx.combatbasics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.loot.LootTable;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class RuneTest extends PluginTest {
    /**
     * Only the byte tag makes this a rune book. An enchanted book without it leaves the anvil and
     * click checks alone, as the plain-book cases show.
     */
    private ItemStack hellBook() {
        return tag(Material.ENCHANTED_BOOK, "hell-rune-book");
    }

    private ItemStack cutBook() {
        return tag(Material.ENCHANTED_BOOK, "cut-rune-book");
    }

    /** An anvil holding the two inputs and a vanilla result, after the server prepared it. */
    private AnvilInventory anvil(final ItemStack tool, final ItemStack second) {
        AnvilInventory anvil = new AnvilInventory();
        anvil.setItem(0, tool);
        anvil.setItem(1, second);
        // Slot 2 starts with a diamond sword as the vanilla result. A case the plugin ignores
        // still shows the sword, while a case it handles shows a runed copy or null.
        anvil.setItem(2, new ItemStack(Material.DIAMOND_SWORD));
        // The handler rewrites slot 2 of this inventory during the call, so reading it afterwards
        // gives the plugin's outcome.
        call(new PrepareAnvilEvent(anvil));
        return anvil;
    }

    @Test
    void anvilTagsABowWithHellAndAnAxeWithCutAfterTheirLore() {
        ItemStack bow = new ItemStack(Material.BOW);
        ItemMeta meta = bow.getItemMeta();
        meta.lore(List.of(Component.text("Viejo")));
        bow.setItemMeta(meta);
        AnvilInventory anvil = anvil(bow, hellBook());
        ItemStack result = anvil.getItem(2);
        assertTrue(tagged(result, "hell-rune"));
        // The rune name is added as a new lore line after the existing Viejo line, not in place of
        // it.
        assertEquals(List.of("Viejo", "Hell"), result.getItemMeta().lore().stream().map(line -> ((TextComponent) line).content()).toList());
        assertEquals(1, anvil.getRepairCost());
        // The bow in slot 0 stays untagged, so the tag is on a separate result item and the input
        // is left unchanged.
        assertFalse(tagged(bow, "hell-rune"));
        // A wooden axe also takes Cut, so the rune is not limited to one axe material.
        assertTrue(tagged(anvil(new ItemStack(Material.WOODEN_AXE), cutBook()).getItem(2), "cut-rune"));
    }

    @Test
    void anvilClearsTheResultForAWrongOrRunedToolAndLeavesOtherCombinations() {
        // An empty tool slot clears the result.
        assertNull(anvil(null, hellBook()).getItem(2));
        // All three of these cases clear the result: a pickaxe cannot take Cut, an axe cannot take
        // Hell, and a bow already carrying hell-rune gets no second one.
        assertNull(anvil(new ItemStack(Material.DIAMOND_PICKAXE), cutBook()).getItem(2));
        assertNull(anvil(new ItemStack(Material.DIAMOND_AXE), hellBook()).getItem(2));
        assertNull(anvil(tag(Material.BOW, "hell-rune"), hellBook()).getItem(2));
        // An untagged enchanted book is not a rune book, so the vanilla sword result stays.
        assertEquals(Material.DIAMOND_SWORD, anvil(new ItemStack(Material.BOW), new ItemStack(Material.ENCHANTED_BOOK)).getItem(2).getType());
    }

    /** Whether a click on the raw slot of a view over these three top slots is cancelled. */
    private boolean take(final Inventory top, final ItemStack tool, final ItemStack second, final ItemStack result, final int rawSlot) {
        top.setItem(0, tool);
        top.setItem(1, second);
        top.setItem(2, result);
        // Raw slots count the top inventory first, so raw slot 2 is the anvil's result slot.
        return call(new InventoryClickEvent(new InventoryView(top, new PlayerInventory()), rawSlot)).isCancelled();
    }

    @Test
    void takingFromAnAnvilWithARuneBookNeedsTheToolAndTheRunedResult() {
        AnvilInventory anvil = new AnvilInventory();
        ItemStack bow = new ItemStack(Material.BOW);
        // A matching tool, rune book and runed result leave the click allowed, for both runes.
        assertFalse(take(anvil, bow, hellBook(), tag(Material.BOW, "hell-rune"), 2));
        assertFalse(take(anvil, new ItemStack(Material.DIAMOND_AXE), cutBook(), tag(Material.DIAMOND_AXE, "cut-rune"), 2));
        // With a rune book in slot 1, each of these clicks is cancelled: a result without the rune
        // tag, a missing tool, and a tool of the wrong kind.
        assertTrue(take(anvil, bow, hellBook(), bow, 2));
        assertTrue(take(anvil, null, hellBook(), tag(Material.BOW, "hell-rune"), 2));
        assertTrue(take(anvil, new ItemStack(Material.DIAMOND_PICKAXE), cutBook(), tag(Material.DIAMOND_AXE, "cut-rune"), 2));
        // The same items pass uncancelled in three cases: with a plain book, on a click in slot 0,
        // and in a three-slot inventory that is not an anvil.
        assertFalse(take(anvil, bow, new ItemStack(Material.ENCHANTED_BOOK), bow, 2));
        assertFalse(take(anvil, bow, hellBook(), bow, 0));
        assertFalse(take(new Inventory(3), bow, hellBook(), bow, 2));
    }

    private LivingEntity living(final double x, final double y, final double z) {
        // A fresh living entity starts at 20 health, the baseline the Cut damage checks compare
        // against.
        return world.spawn(at(x, y, z), LivingEntity.class, entity -> { });
    }

    private AbstractArrow arrow(final Player shooter, final boolean marked) {
        return world.spawn(at(0, 70, 0), AbstractArrow.class, arrow -> {
            arrow.setShooter(shooter);
            // Marking sets the same hell-rune-arrow tag that a Hell bow adds when shooting, so the
            // hit tests can skip the shot.
            if (marked) arrow.getPersistentDataContainer().set(key("hell-rune-arrow"), PersistentDataType.BYTE, (byte) 1);
        });
    }

    private List<SmallFireball> fireballs() {
        return world.getEntitiesByClass(SmallFireball.class);
    }

    @Test
    void hellBowMarksItsArrowsAndAPlainBowDoesNot() {
        AbstractArrow hell = arrow(null, false);
        AbstractArrow plain = arrow(null, false);
        // The shot event carries the bow item. The arrow is tagged from the bow's hell-rune tag,
        // while the plain bow leaves its arrow bare.
        call(new EntityShootBowEvent(tag(Material.BOW, "hell-rune"), hell));
        call(new EntityShootBowEvent(new ItemStack(Material.BOW), plain));
        assertTrue(hell.getPersistentDataContainer().has(key("hell-rune-arrow"), PersistentDataType.BYTE));
        assertFalse(plain.getPersistentDataContainer().has(key("hell-rune-arrow"), PersistentDataType.BYTE));
    }

    @Test
    void hellArrowHitSpawnsASpiralOfTaggedFireballsAtTheVictimOneEveryInterval() {
        // The shooter stands ten blocks from the victim at the origin and becomes each fireball's
        // shooter.
        Player shooter = server.join("Jugador1", at(10, 64, 0));
        AbstractArrow arrow = arrow(shooter, true);
        call(new ProjectileHitEvent(arrow, living(0, 64, 0)));
        // The arrow is removed once it has started a spiral.
        assertFalse(arrow.isValid());
        ticks(1);
        assertEquals(1, fireballs().size());
        // The tenth fireball is due 9 intervals of 2 ticks after the first.
        ticks(16);
        assertEquals(9, fireballs().size());
        ticks(1);
        // With totals of 1, 17 and 18 ticks, the counts 1, 9 and 10 put the tenth fireball on tick
        // 18 and not before.
        assertEquals(10, fireballs().size());
        for (SmallFireball fireball : fireballs()) {
            // Each fireball is checked against a point 0.9 above the victim's feet at y 64. The
            // spiral radius of 4.5 is measured horizontally from that point.
            Vector toVictim = at(0, 64.9, 0).toVector().subtract(fireball.getLocation().toVector());
            assertEquals(4.5, Math.hypot(toVictim.getX(), toVictim.getZ()), 1e-9);
            assertEquals(0.75 * 0.75, fireball.getVelocity().lengthSquared(), 1e-9);
            // The dot product equals speed times distance only when the velocity of 0.75 points
            // straight at that point, not merely roughly toward it.
            assertEquals(0.75 * Math.sqrt(toVictim.lengthSquared()), fireball.getVelocity().dot(toVictim), 1e-9);
            assertSame(shooter, fireball.getShooter());
            assertTrue(fireball.getPersistentDataContainer().has(key("hell-rune-fireball"), PersistentDataType.BYTE));
            assertFalse(fireball.isIncendiary());
            assertEquals(0.0F, fireball.getYield());
        }
    }

    @Test
    void hellSpiralSettingsAreClampedAndFireballsStopWhenTheVictimDies() {
        // Count 100, radius 20 and interval 0 are all out of range, and the counts and distance
        // below show how each one is clamped.
        plugin.getConfig().set("hell-fireball-count", 100);
        plugin.getConfig().set("hell-spiral-radius", 20.0);
        plugin.getConfig().set("hell-fireball-interval-ticks", 0);
        call(new ProjectileHitEvent(arrow(null, true), living(0, 64, 0)));
        ticks(1);
        // Two fireballs after one tick means the interval of 0 was raised to 1 tick, one fireball
        // per tick from the first.
        assertEquals(2, fireballs().size());
        ticks(30);
        // Twenty-four fireballs after 31 ticks at one per tick means the count of 100 was capped
        // at 24.
        assertEquals(24, fireballs().size());
        // The victim is at the origin, so a fireball's horizontal distance from it is the radius,
        // capped from 20 to 8.
        assertEquals(8.0, Math.hypot(fireballs().get(0).getLocation().getX(), fireballs().get(0).getLocation().getZ()), 1e-9);
        LivingEntity doomed = living(50, 64, 0);
        call(new ProjectileHitEvent(arrow(null, true), doomed));
        // The clamped settings still apply, so the second spiral also gives two fireballs in its
        // first tick, making 26.
        ticks(1);
        doomed.setHealth(0);
        // Once the victim's health is 0, no further fireballs come, although 22 of its 24 were
        // still due.
        ticks(30);
        assertEquals(26, fireballs().size());
    }

    @Test
    void hellArrowDoesNothingOnADeadVictimABlockOrWhenUnmarked() {
        LivingEntity dead = living(0, 64, 0);
        dead.setHealth(0);
        List<AbstractArrow> arrows = List.of(arrow(null, true), arrow(null, true), arrow(null, false));
        // A dead victim, a hit with no entity and an arrow without the mark each start nothing.
        call(new ProjectileHitEvent(arrows.get(0), dead));
        call(new ProjectileHitEvent(arrows.get(1), null));
        call(new ProjectileHitEvent(arrows.get(2), living(5, 64, 0)));
        ticks(30);
        assertTrue(fireballs().isEmpty());
        // All three arrows remain, so an arrow that starts no spiral is not removed.
        assertTrue(arrows.stream().allMatch(AbstractArrow::isValid));
    }

    @Test
    void taggedFireballHitPlaysTheBlastWhereItIsAndAnUntaggedOneNothing() {
        SmallFireball tagged = world.spawn(at(1, 65, 2), SmallFireball.class,
                fireball -> fireball.getPersistentDataContainer().set(key("hell-rune-fireball"), PersistentDataType.BYTE, (byte) 1));
        call(new ProjectileHitEvent(tagged, null));
        call(new ProjectileHitEvent(world.spawn(at(3, 65, 2), SmallFireball.class, fireball -> { }), null));
        // The tagged fireball at x 1 plays its blast there and the untagged one at x 3 plays
        // nothing, so the record holds a single entry.
        assertEquals(1, world.played.size());
        assertEquals(Sound.ENTITY_FIREWORK_ROCKET_BLAST, world.played.get(0).type());
        assertEquals(1.0, world.played.get(0).location().getX());
    }

    private List<ItemStack> loot(final String namespace, final String table) {
        // The event starts with empty loot, so any item in the result was added by the plugin.
        return call(new LootGenerateEvent(new LootTable(new NamespacedKey(namespace, table)), List.of())).getLoot();
    }

    @Test
    void onlyVanillaChestLootGainsAHellBookByChance() {
        plugin.getConfig().set("hell-book-structure-chance", 1.0);
        // With a chance of 1.0 the book is added here, so the empty results below come from the
        // table key or the setting, not from the roll.
        assertTrue(tagged(loot("minecraft", "chests/simple_dungeon").get(0), "hell-rune-book"));
        // A minecraft chests table gains the book, but an entity table and the same chests path
        // under another namespace do not.
        assertEquals(List.of(), loot("minecraft", "entities/zombie"));
        assertEquals(List.of(), loot("otro", "chests/simple_dungeon"));
        plugin.getConfig().set("hell-books-in-structures", false);
        // Turning the feature off wins even at chance 1.0.
        assertEquals(List.of(), loot("minecraft", "chests/simple_dungeon"));
        plugin.getConfig().set("hell-books-in-structures", true);
        plugin.getConfig().set("hell-book-structure-chance", 0.0);
        // A chance of 0 adds nothing even with the feature on.
        assertEquals(List.of(), loot("minecraft", "chests/simple_dungeon"));
    }

    /** A crouched player on the ground at full charge holding a Cut axe, facing +Z. */
    private Player cutter() {
        // Yaw and pitch default to 0, which getDirection turns into (0, 0, 1). That is the +Z
        // facing the sweep victims are placed by.
        Player player = server.join("Jugador1", at(0.5, 64, 0.5));
        player.getInventory().setItemInMainHand(tag(Material.DIAMOND_AXE, "cut-rune"));
        player.sneaking = true;
        return player;
    }

    @Test
    void cutSweepHurtsTheLivingInFrontOnceWithAParticleEachAndASound() {
        Player attacker = cutter();
        // The victims are placed as follows. primary is one block ahead. front is 0.8 to the side
        // and 0.7 ahead, about 1.06 away. behind is 0.8 to the rear. far is 1.5 straight ahead.
        LivingEntity primary = living(0.5, 64, 1.5);
        LivingEntity front = living(1.3, 64, 1.2);
        LivingEntity behind = living(0.5, 64, -0.3);
        LivingEntity far = living(0.5, 64, 2.0);
        attacker.attack(primary);
        // primary ends at 19, like front, so the sweep does not hit it a second time.
        assertEquals(19, primary.getHealth());
        assertEquals(19, front.getHealth());
        // far stays whole though it is straight ahead, so the sweep reaches front at about 1.06
        // but not 1.5. behind and the attacker are not swept.
        assertEquals(List.of(20.0, 20.0, 20.0), List.of(behind.getHealth(), far.getHealth(), attacker.getHealth()));
        // front is the only swept entity, so one particle and one sound are recorded.
        assertEquals(List.of(Particle.SWEEP_ATTACK, Sound.ENTITY_PLAYER_ATTACK_SWEEP), world.played.stream().map(World.Played::type).toList());
    }

    @Test
    void cutSweepNeedsEveryCondition() {
        LivingEntity front = living(1.3, 64, 1.2);
        // Each spoiler breaks one condition: standing up, being airborne, sprinting, a charge of
        // 0.8 instead of full, or an axe without the cut-rune tag.
        List<Consumer<Player>> spoilers = List.of(player -> player.sneaking = false, player -> player.onGround = false,
                player -> player.sprinting = true, player -> player.attackCooldown = 0.8F,
                player -> player.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_AXE)));
        for (Consumer<Player> spoiler : spoilers) {
            Player attacker = cutter();
            spoiler.accept(attacker);
            // Each pass joins a fresh crouched player before spoiling it, so only one condition
            // fails at a time.
            attacker.attack(living(0.5, 64, 1.5));
        }
        assertEquals(20, front.getHealth());
        assertTrue(world.played.isEmpty());
    }

    private void place(final int x, final int y, final int z, final Material type, final boolean persistent) {
        var data = type.createBlockData();
        // Only leaves have the persistent flag. Persistent leaves are not felled, as the ones at
        // (-1, 68, 0) show.
        if (data instanceof Leaves leaves) leaves.setPersistent(persistent);
        world.setBlockData(x, y, z, data);
    }

    @Test
    void cutAxeFellsTheConnectedLogsAndNaturalLeavesNearThem() {
        Player player = cutter();
        // Five oak logs from y 64 to 68 form the trunk, and the player breaks the bottom one.
        for (int y = 64; y < 69; y++) place(0, y, 0, Material.OAK_LOG, false);
        // A crimson stem beside the trunk counts as part of the tree and falls with it.
        place(1, 66, 0, Material.CRIMSON_STEM, false);
        // This log touches the top log only at a corner, and it stays.
        place(1, 69, 1, Material.OAK_LOG, false);
        place(0, 69, 0, Material.OAK_LEAVES, false);
        // These leaves touch no log yet fall, while those at (0, 64, 4), four blocks from the
        // base, stay. So leaves are taken by nearness to the logs, not only by contact.
        place(2, 68, 2, Material.OAK_LEAVES, false);
        place(-1, 68, 0, Material.OAK_LEAVES, true);
        place(0, 64, 4, Material.OAK_LEAVES, false);
        place(0, 63, 0, Material.STONE, false);
        // The break event is cancelled, and the tree comes down as falling blocks instead.
        assertTrue(call(new BlockBreakEvent(world.getBlockAt(0, 64, 0), player)).isCancelled());
        List<FallingBlock> falling = world.getEntitiesByClass(FallingBlock.class);
        // Five logs, the stem and two natural leaves make 8 falling blocks, and only the six wood
        // blocks drop an item.
        assertEquals(8, falling.size());
        assertEquals(6, falling.stream().filter(FallingBlock::getDropItem).count());
        assertEquals(Material.AIR, world.getBlockAt(0, 68, 0).getType());
        assertEquals(Material.AIR, world.getBlockAt(2, 68, 2).getType());
        for (int[] stays : new int[][] {{1, 69, 1}, {-1, 68, 0}, {0, 64, 4}, {0, 63, 0}}) {
            assertTrue(world.getBlockAt(stays[0], stays[1], stays[2]).getType() != Material.AIR);
        }
        // The broken log is lowest and flies at the base speed; the stem, found fifth, 2 blocks up gains 2 * 0.018.
        assertEquals(List.of(0.12, 0.16), List.of(falling.get(0).getVelocity().getY(), falling.get(0).getVelocity().getZ()));
        assertEquals(0.16 + 0.036, falling.get(4).getVelocity().getZ(), 1e-9);
        // One wood-break sound plays for the whole tree.
        assertEquals(List.of(Sound.BLOCK_WOOD_BREAK), world.played.stream().map(World.Played::type).toList());
    }

    @Test
    void aTreeOverALimitOrWithALimitBelowItsFloorBreaksAsUsual() {
        Player player = cutter();
        for (int y = 64; y < 67; y++) place(0, y, 0, Material.OAK_LOG, false);
        place(0, 67, 0, Material.OAK_LEAVES, false);
        for (String[] limit : new String[][] {{"cut-tree-max-logs", "2"}, {"cut-tree-max-leaves", "0"},
                {"cut-tree-max-logs", "0"}, {"cut-tree-max-leaves", "-1"}}) {
            // Each pass first sets both limits to fit this tree exactly, 3 logs and 1 leaf, and
            // then lowers one of them below that.
            plugin.getConfig().set("cut-tree-max-logs", 3);
            plugin.getConfig().set("cut-tree-max-leaves", 1);
            plugin.getConfig().set(limit[0], Integer.parseInt(limit[1]));
            // The limit's name and value form the failure message.
            assertFalse(call(new BlockBreakEvent(world.getBlockAt(0, 64, 0), player)).isCancelled(), String.join(" ", limit));
        }
        // No falling blocks after four passes means none of them felled the tree, and the tree is
        // still whole for the last call.
        assertTrue(world.getEntitiesByClass(FallingBlock.class).isEmpty());
        plugin.getConfig().set("cut-tree-max-leaves", 1);
        // Logs stay at 3 from the last pass, so a tree exactly at both limits is felled.
        assertTrue(call(new BlockBreakEvent(world.getBlockAt(0, 64, 0), player)).isCancelled());
    }
}
