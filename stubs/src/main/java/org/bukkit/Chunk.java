// Stand-in for Paper's Chunk: a 16x16 column of a stand-in world.
package org.bukkit;

import org.bukkit.entity.Entity;

/**
 * Bukkit's Chunk is an interface that worlds hand out.
 */
public final class Chunk {
    private final World world;
    private final int x;
    private final int z;

    public Chunk(final World world, final int x, final int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public Entity[] getEntities() {
        return world.entities.stream().filter(Entity::isValid)
                .filter(entity -> entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z)
                .toArray(Entity[]::new);
    }
}
