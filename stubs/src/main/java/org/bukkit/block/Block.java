// Stand-in for Paper's Block: one position of a stand-in world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public final class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(final World world, final int x, final int y, final int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static long getBlockKey(final int x, final int y, final int z) {
        return ((long) x & 0x7FFFFFF) | (((long) z & 0x7FFFFFF) << 27) | ((long) y << 54);
    }

    public long getBlockKey() {
        return getBlockKey(x, y, z);
    }

    public int getY() {
        return y;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public BlockData getBlockData() {
        return world.getBlockData(x, y, z);
    }

    public void setBlockData(final BlockData data) {
        world.setBlockData(x, y, z, data);
    }

    public Material getType() {
        return getBlockData().getMaterial();
    }

    /**
     * applyPhysics is ignored here; Paper updates the neighbouring blocks when it is true.
     */
    public void setType(final Material type, final boolean applyPhysics) {
        setBlockData(type.createBlockData());
    }

    /**
     * Only air counts as passable here, unlike Paper.
     */
    public boolean isPassable() {
        return getType() == Material.AIR;
    }

    public Block getRelative(final BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    public Block getRelative(final int dx, final int dy, final int dz) {
        return new Block(world, x + dx, y + dy, z + dz);
    }
}
