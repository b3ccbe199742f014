// Stand-in for Paper's Player: name, op, inventory, the messages and sounds it receives, and the stance the host sets.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import com.destroystokyo.paper.event.player.PlayerAttackEntityCooldownResetEvent;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public final class Player extends LivingEntity implements CommandSender {
    public final List<String> messages = new ArrayList<>();
    public final List<Sound> heard = new ArrayList<>();
    public boolean op;
    public boolean blocking;
    public boolean sneaking;
    public boolean onGround = true;
    public boolean sprinting;
    /**
     * Stays where it is set: nothing here regrows the charge after an attack, as the server does
     * over ticks.
     */
    public float attackCooldown = 1.0F;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();

    public Player(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(final String message) {
        messages.add(message);
    }

    @Override
    public boolean hasPermission(final String node) {
        return switch (Bukkit.getServer().permissionDefault(node)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public boolean isOnGround() {
        return onGround;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public float getAttackCooldown() {
        return attackCooldown;
    }

    // A melee hit: the host resets the charge before the damage event, as the server does.
    public void attack(final LivingEntity target) {
        Bukkit.getServer().getPluginManager().callEvent(new PlayerAttackEntityCooldownResetEvent(attackCooldown));
        attackCooldown = 0.0F;
        // Always 1.0 here, whatever the held item or the charge; the server works melee damage out
        // from the weapon, attributes and charge.
        target.damage(1.0D, this);
    }

    public void playSound(final Location location, final Sound sound, final float volume, final float pitch) {
        heard.add(sound);
    }
}
