// Stand-in for Paper's LivingEntity: health, height, and damage that raises EntityDamageByEntityEvent.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.projectiles.ProjectileSource;

public class LivingEntity extends Entity implements ProjectileSource {
    private double health = 20.0D;

    public double getHealth() {
        return health;
    }

    public void setHealth(final double health) {
        this.health = health;
    }

    /**
     * Fixed here; in Paper each entity has its own height.
     */
    public double getHeight() {
        return 1.8D;
    }

    @Override
    public boolean isDead() {
        return super.isDead() || health <= 0.0D;
    }

    public void damage(final double amount, final Entity source) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, amount);
        Bukkit.getServer().getPluginManager().callEvent(event);
        // Health may fall below zero here.
        if (!event.isCancelled()) health -= event.getDamage();
    }
}
