// Stand-in for Paper's SmallFireball: direction, fire and explosion yield.
package org.bukkit.entity;

import org.bukkit.util.Vector;

/**
 * Nothing here moves or explodes it; direction, fire and yield are only stored.
 */
public final class SmallFireball extends Projectile {
    private Vector direction = new Vector(0, 0, 0);
    private boolean incendiary = true;
    private float yield = 1.0F;

    public Vector getDirection() {
        return direction.clone();
    }

    public void setDirection(final Vector direction) {
        this.direction = direction.clone().normalize();
    }

    public boolean isIncendiary() {
        return incendiary;
    }

    public void setIsIncendiary(final boolean incendiary) {
        this.incendiary = incendiary;
    }

    public float getYield() {
        return yield;
    }

    public void setYield(final float yield) {
        this.yield = yield;
    }
}
