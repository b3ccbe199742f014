/*
 * Adds three combat features to the server, all wired through event handlers on this one listener.
 * A hoe hit on a player who is blocking toward the attacker knocks the shield out as an
 * ItemDisplay, which a once-per-tick task moves with its own gravity and bounces until a player
 * picks it up after a delay. Two rune books, recognised only by persistent-data tags, are combined
 * with a bow or an axe in an anvil to tag the tool. Tagged bows mark their arrows, and a marked
 * arrow hitting a living entity schedules a spiral of small fireballs around it. Tagged axes,
 * swung while crouching with a charged attack, add a frontal sweep and fell whole trees as falling
 * blocks. Shield displays keep their velocity and spin in their own persistent data, so they
 * outlast chunk unloads and restarts and are collected into the tracked set on enable and on chunk
 * load.
 */
package dev.solririx.combatbasics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import com.destroystokyo.paper.event.player.PlayerAttackEntityCooldownResetEvent;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Hoes disarm blocking shields, and two anvil runes add a fireball spiral to
 * bows and a sweep attack and tree felling to axes.
 */
public final class CombatBasicsPlugin extends JavaPlugin implements Listener {

    /**
     * UUIDs of loaded shield displays that still move or wait for pickup. tickDisplays drops
     * entries whose entity is gone or not loaded, and onEnable and onChunkLoad add them back. The
     * set is only a cache; the lasting record is the tag on each entity.
     */
    private final Set<UUID> displays = new HashSet<>();
    private NamespacedKey shieldKey;
    private NamespacedKey hellRuneKey;
    private NamespacedKey hellBookKey;
    private NamespacedKey hellArrowKey;
    private NamespacedKey hellFireballKey;
    private NamespacedKey cutRuneKey;
    private NamespacedKey cutBookKey;
    /**
     * Velocity components and rotation angles of a thrown shield are stored as DOUBLE entries on
     * the display itself, so its motion resumes after a reload. pickupAtKey holds the server tick
     * before which nobody can pick it up.
     */
    private NamespacedKey vxKey;
    private NamespacedKey vyKey;
    private NamespacedKey vzKey;
    private NamespacedKey yawKey;
    private NamespacedKey pitchKey;
    private NamespacedKey rollKey;
    private NamespacedKey pickupAtKey;
    /**
     * Set while onCutSweep deals its extra damage. Each target.damage(amount, attacker) call
     * raises a new EntityDamageByEntityEvent with the same player as damager. Without this flag,
     * that event would start another sweep around every secondary target.
     */
    private boolean applyingSweep;
    /** Swing charge of the last melee hit, kept because the server resets it before the damage event. */
    private float attackStrength;

    @Override
    public void onEnable() {
        // Writes the bundled config only if none exists. Handlers read getConfig() on every call,
        // so clamps and defaults live where each value is read.
        saveDefaultConfig();
        shieldKey = new NamespacedKey(this, "shield-drop");
        hellRuneKey = new NamespacedKey(this, "hell-rune");
        hellBookKey = new NamespacedKey(this, "hell-rune-book");
        hellArrowKey = new NamespacedKey(this, "hell-rune-arrow");
        hellFireballKey = new NamespacedKey(this, "hell-rune-fireball");
        cutRuneKey = new NamespacedKey(this, "cut-rune");
        cutBookKey = new NamespacedKey(this, "cut-rune-book");
        vxKey = new NamespacedKey(this, "velocity-x");
        vyKey = new NamespacedKey(this, "velocity-y");
        vzKey = new NamespacedKey(this, "velocity-z");
        yawKey = new NamespacedKey(this, "rotation-yaw");
        pitchKey = new NamespacedKey(this, "rotation-pitch");
        rollKey = new NamespacedKey(this, "rotation-roll");
        pickupAtKey = new NamespacedKey(this, "pickup-at");

        getServer().getPluginManager().registerEvents(this, this);
        // Displays already loaded when the plugin starts would otherwise go untracked and hang in
        // place until their chunk reloads.
        for (World world : Bukkit.getWorlds()) {
            world.getEntitiesByClass(ItemDisplay.class).stream()
                    .filter(this::isShieldDisplay)
                    .map(ItemDisplay::getUniqueId)
                    .forEach(displays::add);
        }
        // Runs every tick, starting with the next one; the per-tick physics constants in
        // tickDisplay assume this one-tick period.
        getServer().getScheduler().runTaskTimer(this, this::tickDisplays, 1L, 1L);
        PluginCommand command = getCommand("combatbasics");
        // Enabling fails when the command is missing from the plugin descriptor, rather than
        // running without any way to hand out books.
        if (command == null) {
            throw new IllegalStateException("Falta registrar /combat en plugin.yml");
        }
        command.setExecutor(this::onCommand);
        command.setTabCompleter((sender, c, alias, args) -> tabComplete(sender, args));
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        if (!sender.hasPermission("combatbasics.give")) {
            sender.sendMessage("§cNo tienes permiso para dar esta espada.");
            return true;
        }
        // Accepts exactly give <player> plus an optional third word, case-insensitive. That third
        // word must be hell or cut; any other shape prints the usage.
        if ((args.length != 2 && args.length != 3) || !args[0].equalsIgnoreCase("give")
                || (args.length == 3 && !args[2].equalsIgnoreCase("hell") && !args[2].equalsIgnoreCase("cut"))) {
            sender.sendMessage("§eUsa: /combat give <jugador> [hell|cut]");
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage("§cEse jugador no está conectado.");
            return true;
        }
        // Hell is the default, so the two-argument form gives a Hell book.
        boolean cut = args.length == 3 && args[2].equalsIgnoreCase("cut");
        ItemStack book = cut ? createCutBook() : createHellBook();
        // addItem returns the stacks that did not fit. Those are dropped at the player's feet, so
        // a full inventory still gets the book.
        Map<Integer, ItemStack> remaining = target.getInventory().addItem(book);
        remaining.values().forEach(item -> target.getWorld().dropItemNaturally(target.getLocation(), item));
        sender.sendMessage("§aLibro de la runa " + (cut ? "Cut" : "Hell") + " entregado a " + target.getName() + ".");
        return true;
    }

    private List<String> tabComplete(final CommandSender sender, final String[] args) {
        if (args.length == 1) return matching(List.of("give"), args[0]);
        if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            return matching(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            return matching(List.of("hell", "cut"), args[2]);
        }
        return List.of();
    }

    private List<String> matching(final List<String> values, final String prefix) {
        // Case-insensitive prefix test. With prefix "gi" only give matches, and an empty prefix
        // matches every value. A prefix longer than a value never matches, because regionMatches
        // fails when the range runs past either string.
        return values.stream().filter(value -> value.regionMatches(true, 0, prefix, 0, prefix.length())).toList();
    }

    /**
     * Name and lore are only shown to players. The book is recognised solely by the hellBookKey
     * byte, so renaming it does not change what it does.
     */
    private ItemStack createHellBook() {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
        meta.displayName(Component.text("Hell", NamedTextColor.LIGHT_PURPLE)
                .decorate(TextDecoration.BOLD)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(
                Component.text("RUNA DE ARCO", NamedTextColor.DARK_GRAY)
                        .decorate(TextDecoration.BOLD).decoration(TextDecoration.ITALIC, false),
                Component.text("Hell", NamedTextColor.LIGHT_PURPLE)
                        .decorate(TextDecoration.BOLD).decoration(TextDecoration.ITALIC, false),
                Component.text("Apl\u00edcala a un arco en un yunque.", NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text("Las flechas invocan una espiral de fuego.", NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false)
        ));
        meta.setEnchantmentGlintOverride(true);
        meta.getPersistentDataContainer().set(hellBookKey, PersistentDataType.BYTE, (byte) 1);
        book.setItemMeta(meta);
        return book;
    }

    private ItemStack createCutBook() {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
        meta.displayName(Component.text("Cut", NamedTextColor.LIGHT_PURPLE)
                .decorate(TextDecoration.BOLD)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(
                Component.text("RUNA DE HACHA", NamedTextColor.DARK_GRAY)
                        .decorate(TextDecoration.BOLD).decoration(TextDecoration.ITALIC, false),
                Component.text("Cut", NamedTextColor.LIGHT_PURPLE)
                        .decorate(TextDecoration.BOLD).decoration(TextDecoration.ITALIC, false),
                Component.text("Apl\u00edcala a un hacha en un yunque.", NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text("Ag\u00e1chate y espera a que cargue el ataque.", NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false),
                Component.text("Derriba \u00e1rboles enteros con gravedad.", NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false)
        ));
        meta.setEnchantmentGlintOverride(true);
        meta.getPersistentDataContainer().set(cutBookKey, PersistentDataType.BYTE, (byte) 1);
        book.setItemMeta(meta);
        return book;
    }

    /**
     * These four predicates test only whether the tag byte is present, not its value. They return
     * false for null items and items without meta. The material check stops a tagged item of
     * another type from counting.
     */
    private boolean isHellBook(final ItemStack item) {
        return item != null && item.getType() == Material.ENCHANTED_BOOK
                && item.getItemMeta() != null
                && item.getItemMeta().getPersistentDataContainer().has(hellBookKey, PersistentDataType.BYTE);
    }

    private boolean isCutBook(final ItemStack item) {
        return item != null && item.getType() == Material.ENCHANTED_BOOK
                && item.getItemMeta() != null
                && item.getItemMeta().getPersistentDataContainer().has(cutBookKey, PersistentDataType.BYTE);
    }

    private boolean hasHellRune(final ItemStack item) {
        return item != null && item.getType() == Material.BOW
                && item.getItemMeta() != null
                && item.getItemMeta().getPersistentDataContainer().has(hellRuneKey, PersistentDataType.BYTE);
    }

    private boolean hasCutRune(final ItemStack item) {
        return item != null && isAxe(item.getType())
                && item.getItemMeta() != null
                && item.getItemMeta().getPersistentDataContainer().has(cutRuneKey, PersistentDataType.BYTE);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepareAnvil(final PrepareAnvilEvent event) {
        ItemStack target = event.getInventory().getItem(0);
        ItemStack book = event.getInventory().getItem(1);
        boolean hell = isHellBook(book);
        boolean cut = isCutBook(book);
        // Without a rune book in the second slot, the vanilla anvil result is left alone.
        if (!hell && !cut) return;
        // The output is cleared for an empty first slot, a wrong tool, or a tool that already
        // carries this rune. The last case stops a second rune line from being appended to the
        // lore.
        if (target == null
                || (hell && (target.getType() != Material.BOW || hasHellRune(target)))
                || (cut && (!isAxe(target.getType()) || hasCutRune(target)))) {
            event.setResult(null);
            return;
        }

        // Works on a clone, so the first-slot item stays unchanged until the result is taken.
        // Existing enchantments, name and lore carry over.
        ItemStack result = target.clone();
        ItemMeta meta = result.getItemMeta();
        String rune = hell ? "Hell" : "Cut";
        meta.getPersistentDataContainer().set(hell ? hellRuneKey : cutRuneKey, PersistentDataType.BYTE, (byte) 1);
        List<Component> lore = new ArrayList<>(meta.lore() == null ? List.of() : meta.lore());
        lore.add(Component.text(rune, NamedTextColor.LIGHT_PURPLE)
                .decorate(TextDecoration.BOLD).decoration(TextDecoration.ITALIC, false));
        meta.lore(lore);
        result.setItemMeta(meta);
        event.setResult(result);
        // Cost is fixed at one level, whatever anvil work the tool has had before. HIGHEST
        // priority lets this result and cost replace what lower-priority handlers set.
        event.getInventory().setRepairCost(1);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onAnvilTake(final InventoryClickEvent event) {
        // Raw slot 2 is the anvil output, so clicks on the inputs or the player's inventory pass
        // through.
        if (!(event.getInventory() instanceof AnvilInventory) || event.getRawSlot() != 2) return;
        ItemStack book = event.getView().getItem(1);
        boolean hell = isHellBook(book);
        boolean cut = isCutBook(book);
        // Only rune books are guarded; ordinary anvil use stays untouched.
        if (!hell && !cut) return;
        // The take goes ahead only when the first slot holds the tool matching the book's rune and
        // the item taken already carries that rune. While a rune book sits in the second slot, any
        // other output is cancelled, such as one left over from an earlier combination.
        if (event.getView().getItem(0) != null && (!hell || (event.getView().getItem(0).getType() == Material.BOW
                && hasHellRune(event.getCurrentItem())))
                && (!cut || (isAxe(event.getView().getItem(0).getType())
                && hasCutRune(event.getCurrentItem())))) return;
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHellBowShoot(final EntityShootBowEvent event) {
        // Only the bow's tag is checked, so a shot from any entity holding a Hell bow marks its
        // arrow. Other projectile types stop at the instanceof test.
        if (!(event.getProjectile() instanceof AbstractArrow arrow) || !hasHellRune(event.getBow())) return;
        // onHellArrowHit reads the mark on the arrow, because the bow is no longer known when the
        // arrow lands.
        arrow.getPersistentDataContainer().set(hellArrowKey, PersistentDataType.BYTE, (byte) 1);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onHellArrowHit(final ProjectileHitEvent event) {
        // Hits on blocks, on non-living entities or on dead victims do nothing, and the arrow
        // stays as it is.
        if (!(event.getEntity() instanceof AbstractArrow arrow)
                || !arrow.getPersistentDataContainer().has(hellArrowKey, PersistentDataType.BYTE)
                || !(event.getHitEntity() instanceof LivingEntity victim) || victim.isDead()) {
            return;
        }

        ProjectileSource shooter = arrow.getShooter();
        // Config values are clamped: count to 1..24, radius to 1..8 blocks, interval to at least
        // one tick. The speed read further down has no clamp.
        int count = Math.max(1, Math.min(24, getConfig().getInt("hell-fireball-count", 10)));
        double radius = Math.max(1.0D, Math.min(8.0D, getConfig().getDouble("hell-spiral-radius", 4.5D)));
        long interval = Math.max(1L, getConfig().getLong("hell-fireball-interval-ticks", 2L));
        for (int index = 0; index < count; index++) {
            int step = index;
            getServer().getScheduler().runTaskLater(this, () -> {
                // Each task checks the victim again, because it may have died or unloaded during
                // the delay. The remaining fireballs then skip one by one.
                if (!victim.isValid() || victim.isDead()) return;
                // The spiral centre follows the victim: it is taken at mid-height at the moment
                // each fireball spawns.
                Location center = victim.getLocation().add(0.0D, victim.getHeight() * 0.5D, 0.0D);
                // 2π/5 radians between consecutive fireballs
                double angle = step * 1.2566370614359172D;
                // Height swings within ±1.2 blocks. For step 3 with the default interval of 2, the
                // fireball spawns 6 ticks after the hit, at angle 3.77 rad and height
                // sin(1.95)*1.2 ≈ 1.12 blocks.
                double height = Math.sin(step * 0.65D) * 1.2D;
                Location launch = center.clone().add(Math.cos(angle) * radius, height, Math.sin(angle) * radius);
                // Unit vector from the launch point to the centre, so every fireball flies inward
                // at the victim. A radius of at least 1 keeps the vector from being zero.
                Vector direction = center.toVector().subtract(launch.toVector()).normalize();
                // Settings made inside the spawn consumer apply before the entity enters the
                // world.
                victim.getWorld().spawn(launch, SmallFireball.class, spawned -> {
                    if (shooter != null) spawned.setShooter(shooter);
                    spawned.getPersistentDataContainer().set(hellFireballKey, PersistentDataType.BYTE, (byte) 1);
                    spawned.setDirection(direction);
                    // No fire and a zero yield leave terrain untouched, so only the impact itself
                    // remains.
                    spawned.setIsIncendiary(false);
                    spawned.setYield(0.0F);
                    spawned.setVelocity(direction.multiply(getConfig().getDouble("hell-fireball-speed", 0.75D)));
                });
            }, step * interval);
        }
        // The scheduled tasks hold their own references to victim and shooter, so the arrow can be
        // removed right after scheduling.
        arrow.remove();
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onHellFireballHit(final ProjectileHitEvent event) {
        if (event.getEntity() instanceof SmallFireball fireball
                && fireball.getPersistentDataContainer().has(hellFireballKey, PersistentDataType.BYTE)) {
            // Tagged fireballs are found by their own marker, so untagged small fireballs play no
            // sound.
            fireball.getWorld().playSound(fireball.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0F, 0.0F);
        }
    }

    @EventHandler
    public void onAttackReset(final PlayerAttackEntityCooldownResetEvent event) {
        attackStrength = event.getCooledAttackStrength();
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCutSweep(final EntityDamageByEntityEvent event) {
        if (applyingSweep
                || !(event.getDamager() instanceof Player attacker)
                || !(event.getEntity() instanceof LivingEntity primary)
                || !hasCutRune(attacker.getInventory().getItemInMainHand())
                || !isCutReady(attacker, attackStrength)) {
            return;
        }

        // Radius is clamped to 0.5..3 blocks horizontally. Damage has only a floor of 1.
        double radius = Math.max(0.5D, Math.min(3.0D, getConfig().getDouble("cut-sweep-radius", 1.0D)));
        double damage = Math.max(1.0D, getConfig().getDouble("cut-sweep-damage", 1.0D));
        // Horizontal facing. Looking straight up or down gives a near-zero vector, and the sweep
        // is skipped because no front side can be defined.
        Vector facing = attacker.getLocation().getDirection().setY(0);
        if (facing.lengthSquared() < 0.0001D) return;
        facing.normalize();

        applyingSweep = true;
        // finally clears the flag even if a damage call throws; otherwise no later sweep could
        // ever run.
        try {
            // The search box spans radius blocks on X and Z and 0.75 on Y around the attacker's
            // feet. The attacker is skipped, and so is the directly hit entity, which the original
            // event already damages.
            for (Entity entity : attacker.getWorld().getNearbyEntities(attacker.getLocation(), radius, 0.75D, radius)) {
                if (!(entity instanceof LivingEntity target) || target.equals(attacker)
                        || target.equals(primary) || target.isDead()) continue;
                Vector toTarget = target.getLocation().toVector().subtract(attacker.getLocation().toVector()).setY(0);
                // Only targets strictly in front count: the dot product with the unit facing is
                // the cosine of the angle. Facing +X, a target at relative (-0.5, 0.5) gives -0.71
                // and is skipped. A target exactly at the attacker's x/z is skipped as well.
                if (toTarget.lengthSquared() == 0 || facing.dot(toTarget.normalize()) <= 0.0D) continue;
                target.damage(damage, attacker);
                target.getWorld().spawnParticle(Particle.SWEEP_ATTACK,
                        target.getLocation().add(0.0D, 1.0D, 0.0D), 1, 0.1D, 0.1D, 0.1D, 0.0D);
            }
        } finally {
            applyingSweep = false;
        }
        // The sound plays whether or not any secondary target was hit.
        attacker.getWorld().playSound(attacker.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0F, 1.0F);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCutTree(final BlockBreakEvent event) {
        Player player = event.getPlayer();
        ItemStack axe = player.getInventory().getItemInMainHand();
        // The tagged axe, a crouched charged swing and a log or stem block must all hold;
        // otherwise the block breaks normally.
        if (!hasCutRune(axe) || !isCutReady(player, player.getAttackCooldown()) || !isTreeLog(event.getBlock().getType())) return;

        List<Block> tree = findTreeBlocks(event.getBlock());
        // An empty list means the tree went over a configured limit or the limits are invalid. The
        // break then proceeds as usual.
        if (tree.isEmpty()) return;
        // Cancelling stops the normal break and its drops. Instead, the blocks are removed below
        // and re-created as falling entities.
        event.setCancelled(true);
        event.setDropItems(false);

        Vector fallDirection = player.getLocation().getDirection().setY(0);
        // A straight up or down view falls back to +Z, so normalize never gets a zero vector.
        if (fallDirection.lengthSquared() == 0.0D) fallDirection = new Vector(0, 0, 1);
        fallDirection.normalize();
        int lowestY = tree.stream().mapToInt(Block::getY).min().orElse(event.getBlock().getY());
        // Block data is snapshotted before the blocks are cleared, because after setType the
        // original state is gone. Each falling block is centred on x and z.
        List<FallingTreeBlock> falling = tree.stream()
                .map(treeBlock -> new FallingTreeBlock(treeBlock.getLocation().add(0.5D, 0.0D, 0.5D),
                        treeBlock.getBlockData().clone(), isTreeLog(treeBlock.getType()))).toList();
        // With physics off, block updates are not passed to neighbours as each part is removed.
        for (Block block : tree) block.setType(Material.AIR, false);

        for (FallingTreeBlock part : falling) {
            // Higher blocks fly further, gaining 0.018 per block above the lowest one. A block 10
            // up gets 0.18: horizontal speed 0.34 and vertical 0.30. A block 20 up gets 0.36:
            // horizontal 0.52 and vertical 0.12 + 0.30 = 0.42, since the vertical share is capped.
            double heightFactor = Math.max(0.0D, part.location().getY() - lowestY) * 0.018D;
            FallingBlock entity = part.location().getWorld().spawnFallingBlock(part.location(), part.data());
            // Only logs drop an item if their falling entity cannot settle as a block; leaves then
            // simply vanish.
            entity.setDropItem(part.log());
            entity.setHurtEntities(false);
            entity.setVelocity(fallDirection.clone().multiply(0.16D + heightFactor)
                    .setY(0.12D + Math.min(heightFactor, 0.30D)));
        }

        player.getWorld().playSound(event.getBlock().getLocation(), falling.get(0).data().getSoundGroup().getBreakSound(), 1.0F, 0.65F);
    }

    private boolean isCutReady(final Player player, final float charge) {
        // The player must be crouching, on the ground, not sprinting, and have the swing at least
        // 90% recharged.
        return player.isSneaking() && player.isOnGround() && !player.isSprinting() && charge >= 0.9F;
    }

    private boolean isAxe(final Material material) {
        // Suffix test on the material name. DIAMOND_AXE matches; DIAMOND_PICKAXE does not, because
        // its last four characters are KAXE with no underscore.
        return material.name().endsWith("_AXE");
    }

    private boolean isTreeLog(final Material material) {
        // Any material ending in _LOG or _STEM counts, stripped logs and nether stems included.
        return material.name().endsWith("_LOG") || material.name().endsWith("_STEM");
    }

    private List<Block> findTreeBlocks(final Block origin) {
        // Limits are read on each call. A max-logs below 1 or a max-leaves below 0 turns felling
        // off altogether.
        int maxLogs = getConfig().getInt("cut-tree-max-logs", 256);
        int maxLeaves = getConfig().getInt("cut-tree-max-leaves", 512);
        if (maxLogs < 1 || maxLeaves < 0) return List.of();

        List<Block> logs = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        // Breadth-first search over face-adjacent logs. pending is the queue and cursor its head;
        // seen holds block keys so each log is queued once. The origin is queued without a type
        // check, because the caller has already confirmed it is a log.
        List<Block> pending = new ArrayList<>();
        pending.add(origin);
        seen.add(origin.getBlockKey());

        BlockFace[] neighbors = {BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH,
                BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST};
        for (int cursor = 0; cursor < pending.size(); cursor++) {
            Block current = pending.get(cursor);
            logs.add(current);
            // With the default of 256, the search stops at the 257th connected log and returns
            // nothing, so an oversized structure is never partly felled.
            if (logs.size() > maxLogs) return List.of();
            for (BlockFace face : neighbors) {
                Block adjacent = current.getRelative(face);
                // Only the six faces connect. Logs touching only at an edge or corner are left
                // standing.
                if (isTreeLog(adjacent.getType()) && seen.add(adjacent.getBlockKey())) {
                    pending.add(adjacent);
                }
            }
        }

        List<Block> tree = new ArrayList<>(logs);
        Set<Long> leavesSeen = new HashSet<>();
        for (Block log : logs) {
            // Leaves are gathered from a 7x7x7 cube (343 positions) around every log. leavesSeen
            // ensures leaves shared by neighbouring logs are counted once.
            for (int dx = -3; dx <= 3; dx++) {
                for (int dy = -3; dy <= 3; dy++) {
                    for (int dz = -3; dz <= 3; dz++) {
                        Block candidate = log.getRelative(dx, dy, dz);
                        // Only non-persistent leaves are taken. This excludes player-placed
                        // leaves, so a nearby build is not pulled down with the tree.
                        if (candidate.getBlockData() instanceof Leaves leaves
                                && !leaves.isPersistent()
                                && leavesSeen.add(candidate.getBlockKey())) {
                            tree.add(candidate);
                            // Going over the leaf limit also voids the whole result rather than
                            // trimming it.
                            if (tree.size() - logs.size() > maxLeaves) return List.of();
                        }
                    }
                }
            }
        }
        // Logs come first, followed by leaves in the order they were found.
        return tree;
    }

    /**
     * Snapshot of one tree block, taken before it is set to air: its centred spawn location, a
     * copy of its data, and whether it is a log.
     */
    private record FallingTreeBlock(Location location, BlockData data, boolean log) {}

    @EventHandler(priority = EventPriority.HIGH)
    public void onStructureLoot(final LootGenerateEvent event) {
        if (!getConfig().getBoolean("hell-books-in-structures", true)) return;
        if (event.getLootTable() == null) return;
        String path = event.getLootTable().getKey().getKey();
        // Only vanilla chest loot tables qualify, keys of the form minecraft:chests/... Other
        // namespaces and non-chest tables are ignored.
        if (!"minecraft".equals(event.getLootTable().getKey().getNamespace()) || !path.startsWith("chests/")) return;
        // nextDouble lies in [0,1), so the default 0.12 adds a book to about 12% of chests. A
        // chance of 1 or more adds one every time; 0 or less never does.
        if (ThreadLocalRandom.current().nextDouble() >= getConfig().getDouble("hell-book-structure-chance", 0.12D)) return;
        // The loot list is copied and then replaced through setLoot, rather than edited in place.
        List<ItemStack> loot = new ArrayList<>(event.getLoot());
        loot.add(createHellBook());
        event.setLoot(loot);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockedAttack(final EntityDamageByEntityEvent event) {
        // All conditions must hold: the feature is enabled, a player hits a player with a hoe in
        // the main hand, and the victim is blocking while facing the attacker.
        if (!getConfig().getBoolean("enabled")
                || !(event.getDamager() instanceof Player attacker)
                || !(event.getEntity() instanceof Player blocker)
                || !isHoe(attacker.getInventory().getItemInMainHand().getType())
                || !blocker.isBlocking()
                || !isFacingAttacker(blocker, attacker)) {
            return;
        }

        PlayerInventory inventory = blocker.getInventory();
        // An off-hand shield wins when present. Otherwise the main hand is checked, and the
        // handler stops if neither hand holds a shield.
        boolean offHand = inventory.getItemInOffHand().getType() == Material.SHIELD;
        ItemStack heldShield = offHand ? inventory.getItemInOffHand() : inventory.getItemInMainHand();
        if (heldShield.getType() != Material.SHIELD) return;

        // Launch the shield as a display entity that tickDisplay moves each tick.
        ItemStack shield = heldShield.clone();
        // The shield spawns one block above the blocker's feet.
        Location location = blocker.getLocation().add(0.0D, 1.0D, 0.0D);
        // The shield is pushed horizontally away from the attacker. When both stand on the same
        // x/z, the blocker's own look direction is used instead.
        Vector direction = blocker.getLocation().toVector()
                .subtract(attacker.getLocation().toVector()).setY(0);
        if (direction.lengthSquared() < 0.0001D) {
            direction = blocker.getLocation().getDirection().setY(0);
        }
        direction.normalize().multiply(getConfig().getDouble("launch-horizontal", 0.28D));
        // Defaults give 0.28 blocks per tick outward and 0.34 upward. tickDisplay subtracts 0.04
        // per tick, so the shield rises for about 8 ticks.
        Vector velocity = direction.setY(getConfig().getDouble("launch-vertical", 0.34D));

        ItemDisplay display = blocker.getWorld().spawn(location, ItemDisplay.class, entity -> {
            entity.setItemStack(shield);
            entity.setBillboard(Display.Billboard.FIXED);
            // Persistent, so the thrown shield outlasts chunk unloads and restarts. Built-in
            // gravity is off, because tickDisplay moves it by teleport.
            entity.setPersistent(true);
            entity.setGravity(false);
            entity.setInvulnerable(true);
            entity.setSilent(true);
            // Zero interpolation makes each tick's new transformation apply at once.
            entity.setInterpolationDuration(0);
            entity.getPersistentDataContainer().set(shieldKey, PersistentDataType.BYTE, (byte) 1);
            set(entity.getPersistentDataContainer(), vxKey, velocity.getX());
            set(entity.getPersistentDataContainer(), vyKey, velocity.getY());
            set(entity.getPersistentDataContainer(), vzKey, velocity.getZ());
            set(entity.getPersistentDataContainer(), yawKey, Math.random() * Math.PI * 2.0D);
            set(entity.getPersistentDataContainer(), pitchKey, Math.random() * Math.PI);
            set(entity.getPersistentDataContainer(), rollKey, 0.0D);
            // Pickup opens once the server tick reaches this value, by default 10 ticks after the
            // throw, so nobody collects the shield at the very moment it flies off.
            entity.getPersistentDataContainer().set(pickupAtKey, PersistentDataType.LONG,
                    getServer().getCurrentTick() + getConfig().getLong("pickup-delay-ticks", 10L));
        });

        // The hand is cleared only after the clone sits in the display. The damage event itself is
        // not cancelled.
        if (offHand) inventory.setItemInOffHand(null);
        else inventory.setItemInMainHand(null);

        displays.add(display.getUniqueId());
        blocker.sendMessage("§e¡Tu escudo fue desarmado!");
    }

    @EventHandler
    public void onPickupClick(final PlayerInteractEntityEvent event) {
        if (event.getRightClicked() instanceof ItemDisplay display && isShieldDisplay(display)) {
            // The interaction is cancelled even if pickup fails, for example during the delay or
            // with a full inventory.
            event.setCancelled(true);
            pickup(event.getPlayer(), display);
        }
    }

    @EventHandler
    public void onChunkLoad(final ChunkLoadEvent event) {
        // Re-registers displays that tickDisplays dropped while their chunk was unloaded.
        for (Entity entity : event.getChunk().getEntities()) {
            if (entity instanceof ItemDisplay display && isShieldDisplay(display)) {
                displays.add(display.getUniqueId());
            }
        }
    }

    private void tickDisplays() {
        // Loops over a copy, because pickup and the removals below change the set during the loop.
        for (UUID id : Set.copyOf(displays)) {
            // Bukkit.getEntity finds only loaded entities. A display in an unloaded chunk is
            // dropped here and re-added by onChunkLoad.
            if (!(Bukkit.getEntity(id) instanceof ItemDisplay display) || !display.isValid()) {
                displays.remove(id);
                continue;
            }
            if (!isShieldDisplay(display)) {
                displays.remove(id);
                continue;
            }
            tickDisplay(display);
        }
    }

    private void tickDisplay(final ItemDisplay display) {
        Location current = display.getLocation();
        World world = display.getWorld();
        Vector velocity = new Vector(get(display.getPersistentDataContainer(), vxKey),
                get(display.getPersistentDataContainer(), vyKey),
                get(display.getPersistentDataContainer(), vzKey));
        double gravity = getConfig().getDouble("gravity-per-tick", 0.04D);
        // Gravity defaults to 0.04 blocks per tick, taken off the vertical speed each tick.
        velocity.setY(velocity.getY() - gravity);

        // Horizontal and vertical motion are tested separately, so a shield that hits a wall still
        // falls and a landed shield still slides.
        Location horizontal = current.clone().add(velocity.getX(), 0.0D, velocity.getZ());
        // If the destination chunk is not loaded, the tick ends before anything is saved, and the
        // shield waits with its velocity unchanged.
        if (!world.isChunkLoaded(horizontal.getBlockX() >> 4, horizontal.getBlockZ() >> 4)) return;
        if (isSolid(world, horizontal)) {
            // A wall reverses the horizontal velocity at 45%, and the shield stays in place for
            // this tick.
            velocity.setX(-velocity.getX() * 0.45D);
            velocity.setZ(-velocity.getZ() * 0.45D);
        } else {
            current.setX(horizontal.getX());
            current.setZ(horizontal.getZ());
        }

        Location vertical = current.clone().add(0.0D, velocity.getY(), 0.0D);
        if (!world.isChunkLoaded(vertical.getBlockX() >> 4, vertical.getBlockZ() >> 4)) return;
        // A fall also stops when the block 0.35 below the target is solid, so the shield rests
        // slightly above the floor instead of sinking into it.
        if (isSolid(world, vertical) || (velocity.getY() < 0.0D && isSolid(world, vertical.clone().add(0.0D, -0.35D, 0.0D)))) {
            double damping = getConfig().getDouble("bounce-damping", 0.55D);
            // A fall turns into an upward bounce, and a rise into a ceiling turns downward, both
            // scaled by the damping. At the default 0.55, a fall at -0.30 rebounds at 0.165, while
            // -0.12 gives 0.066, which is below 0.08 and is zeroed.
            velocity.setY(velocity.getY() < 0.0D ? Math.abs(velocity.getY()) * damping : -velocity.getY() * damping);
            if (Math.abs(velocity.getY()) < 0.08D) velocity.setY(0);
        } else {
            current.setY(vertical.getY());
        }
        // While the shield rests, gravity gives -0.04 each tick, the ground check turns that into
        // 0.022, and that is zeroed. So this 10% friction applies on every tick on the ground
        // until the slide dies out.
        if (velocity.getY() == 0.0D) {
            velocity.setX(velocity.getX() * 0.90D);
            velocity.setZ(velocity.getZ() * 0.90D);
        }

        // The position is applied first; then the new velocity is written back for the next tick.
        display.teleport(current);
        set(display.getPersistentDataContainer(), vxKey, velocity.getX());
        set(display.getPersistentDataContainer(), vyKey, velocity.getY());
        set(display.getPersistentDataContainer(), vzKey, velocity.getZ());

        PersistentDataContainer data = display.getPersistentDataContainer();
        // Spin grows by fixed radians per tick on each axis and never wraps.
        double yaw = get(data, yawKey) + 0.13D;
        double pitch = get(data, pitchKey) + 0.07D;
        double roll = get(data, rollKey) + 0.11D;
        set(data, yawKey, yaw);
        set(data, pitchKey, pitch);
        set(data, rollKey, roll);
        // The spin goes into the left rotation, and the item is scaled to 75%, with no translation
        // or right rotation.
        display.setTransformation(new Transformation(
                new Vector3f(),
                new Quaternionf().rotateXYZ((float) pitch, (float) yaw, (float) roll),
                new Vector3f(0.75F, 0.75F, 0.75F),
                new Quaternionf()));

        long pickupAt = data.getOrDefault(pickupAtKey, PersistentDataType.LONG, 0L);
        // Until the pickup tick, the shield only moves.
        if (getServer().getCurrentTick() < pickupAt) return;
        // The first nearby player who can take the shield ends the tick, because the display is
        // then gone.
        for (Entity entity : world.getNearbyEntities(current, 0.8D, 0.8D, 0.8D)) {
            if (entity instanceof Player player && pickup(player, display)) return;
        }
    }

    private boolean pickup(final Player player, final ItemDisplay display) {
        // The checks repeat here because right-click pickups arrive through onPickupClick, which
        // skips tickDisplay's delay check.
        if (!display.isValid() || !isShieldDisplay(display)
                || getServer().getCurrentTick() < display.getPersistentDataContainer()
                .getOrDefault(pickupAtKey, PersistentDataType.LONG, 0L)) {
            return false;
        }
        ItemStack item = display.getItemStack().clone();
        Map<Integer, ItemStack> remaining = player.getInventory().addItem(item);
        // With a full inventory, addItem returns the shield as leftover, and the display stays for
        // a later try.
        if (!remaining.isEmpty()) return false;
        display.remove();
        // The set entry goes at once rather than waiting for the next tick's validity check.
        displays.remove(display.getUniqueId());
        player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.5F, 1.2F);
        return true;
    }

    private boolean isFacingAttacker(final Player blocker, final Player attacker) {
        Vector facing = blocker.getLocation().getDirection().setY(0);
        Vector toAttacker = attacker.getLocation().toVector()
                .subtract(blocker.getLocation().toVector()).setY(0);
        if (facing.lengthSquared() == 0 || toAttacker.lengthSquared() == 0) return false;
        // A non-negative dot product means the attacker is within 90° either side of the blocker's
        // horizontal look. Players on the same x/z, or a blocker looking straight up or down,
        // never count.
        return facing.normalize().dot(toAttacker.normalize()) >= 0.0D;
    }

    private boolean isSolid(final World world, final Location location) {
        Block block = world.getBlockAt(location);
        // Passable blocks, such as air or grass, do not stop the shield.
        return !block.isPassable();
    }

    private boolean isHoe(final Material material) {
        return material.name().endsWith("_HOE");
    }

    private boolean isShieldDisplay(final ItemDisplay display) {
        return display.getPersistentDataContainer().has(shieldKey, PersistentDataType.BYTE);
    }

    private void set(final PersistentDataContainer data, final NamespacedKey key, final double value) {
        data.set(key, PersistentDataType.DOUBLE, value);
    }

    /**
     * Missing keys read as 0.0, so a display with no stored velocity starts at rest.
     */
    private double get(final PersistentDataContainer data, final NamespacedKey key) {
        return data.getOrDefault(key, PersistentDataType.DOUBLE, 0.0D);
    }
}
