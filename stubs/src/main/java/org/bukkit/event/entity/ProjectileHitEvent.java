// Stand-in for Paper's ProjectileHitEvent: a hit on an entity, or on a block when the hit entity is null.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;

public final class ProjectileHitEvent extends Event {
    private final Projectile entity;
    private final Entity hitEntity;

    public ProjectileHitEvent(final Projectile entity, final Entity hitEntity) {
        this.entity = entity;
        this.hitEntity = hitEntity;
    }

    public Projectile getEntity() {
        return entity;
    }

    public Entity getHitEntity() {
        return hitEntity;
    }
}
