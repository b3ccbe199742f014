// Stand-in for Paper's EntityShootBowEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * No shooter or force here, unlike Paper.
 */
public final class EntityShootBowEvent extends Event {
    private final ItemStack bow;
    private final Entity projectile;

    public EntityShootBowEvent(final ItemStack bow, final Entity projectile) {
        this.bow = bow;
        this.projectile = projectile;
    }

    public ItemStack getBow() {
        return bow;
    }

    public Entity getProjectile() {
        return projectile;
    }
}
