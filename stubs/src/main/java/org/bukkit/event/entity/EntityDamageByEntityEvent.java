// Stand-in for Paper's EntityDamageByEntityEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public final class EntityDamageByEntityEvent extends Event {
    private final Entity damager;
    private final Entity entity;
    /**
     * No setDamage here, unlike Paper, so listeners cannot change it.
     */
    private final double damage;

    public EntityDamageByEntityEvent(final Entity damager, final Entity entity, final double damage) {
        this.damager = damager;
        this.entity = entity;
        this.damage = damage;
    }

    public Entity getDamager() {
        return damager;
    }

    public Entity getEntity() {
        return entity;
    }

    public double getDamage() {
        return damage;
    }
}
