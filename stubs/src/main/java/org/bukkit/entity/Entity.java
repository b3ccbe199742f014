// Stand-in for Paper's Entity: position, velocity, flags, typed persistent data and removal.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID id = UUID.randomUUID();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    /**
     * Only stored: nothing here moves an entity, whereas the server applies velocity and gravity
     * each tick.
     */
    private Vector velocity = new Vector(0, 0, 0);
    private boolean removed;
    private boolean persistent;
    private boolean gravity = true;
    private boolean invulnerable;
    private boolean silent;

    public UUID getUniqueId() {
        return id;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(final Location to) {
        location = to.clone();
        return true;
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(final Vector velocity) {
        this.velocity = velocity.clone();
    }

    public boolean isValid() {
        return !removed && getWorld().isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    public boolean isDead() {
        return removed;
    }

    public void remove() {
        removed = true;
    }

    public void setPersistent(final boolean persistent) {
        this.persistent = persistent;
    }

    public void setGravity(final boolean gravity) {
        this.gravity = gravity;
    }

    public void setInvulnerable(final boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setSilent(final boolean silent) {
        this.silent = silent;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }
}
