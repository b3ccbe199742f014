// Stand-in for Paper's World: sparse blocks, entities, loaded chunks, and a list of the sounds and particles played.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;

public final class World {
    public record Played(Object type, Location location) {
    }

    public final List<Played> played = new ArrayList<>();
    final List<Entity> entities = new ArrayList<>();
    private final Map<Long, BlockData> blocks = new HashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();

    public Block getBlockAt(final int x, final int y, final int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(final Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public BlockData getBlockData(final int x, final int y, final int z) {
        BlockData data = blocks.get(Block.getBlockKey(x, y, z));
        return data == null ? Material.AIR.createBlockData() : data;
    }

    public void setBlockData(final int x, final int y, final int z, final BlockData data) {
        if (data.getMaterial() == Material.AIR) blocks.remove(Block.getBlockKey(x, y, z));
        else blocks.put(Block.getBlockKey(x, y, z), data);
    }

    /**
     * Every chunk counts as loaded until unloadChunk marks it.
     */
    public boolean isChunkLoaded(final int x, final int z) {
        return !unloadedChunks.contains(chunkKey(x, z));
    }

    /**
     * Only marks the chunk: its entities stay listed but turn invalid, and no unload event fires,
     * unlike Paper.
     */
    public void unloadChunk(final int x, final int z) {
        unloadedChunks.add(chunkKey(x, z));
    }

    public void loadChunk(final int x, final int z) {
        if (unloadedChunks.remove(chunkKey(x, z))) {
            Bukkit.getServer().getPluginManager().callEvent(new ChunkLoadEvent(new Chunk(this, x, z)));
        }
    }

    private static long chunkKey(final int x, final int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    /**
     * No spawn event fires here, unlike Paper.
     */
    public <T extends Entity> T spawn(final Location location, final Class<T> type, final Consumer<? super T> function) {
        try {
            return addEntity(type.getDeclaredConstructor().newInstance(), location, function);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type, e);
        }
    }

    public <T extends Entity> T addEntity(final T entity, final Location location, final Consumer<? super T> function) {
        entity.teleport(location);
        function.accept(entity);
        entities.add(entity);
        return entity;
    }

    /**
     * Drops at the exact location here; Paper scatters the item slightly.
     */
    public Item dropItemNaturally(final Location location, final ItemStack item) {
        return spawn(location, Item.class, drop -> drop.setItemStack(item));
    }

    public FallingBlock spawnFallingBlock(final Location location, final BlockData data) {
        return spawn(location, FallingBlock.class, block -> block.setBlockData(data));
    }

    public <T extends Entity> List<T> getEntitiesByClass(final Class<T> type) {
        return entities.stream().filter(Entity::isValid).filter(type::isInstance).map(type::cast).toList();
    }

    public Collection<Entity> getNearbyEntities(final Location center, final double x, final double y, final double z) {
        return getEntitiesByClass(Entity.class).stream().filter(entity -> {
            Location at = entity.getLocation();
            return Math.abs(at.getX() - center.getX()) <= x && Math.abs(at.getY() - center.getY()) <= y
                    && Math.abs(at.getZ() - center.getZ()) <= z;
        }).toList();
    }

    /**
     * Only recorded in played: no player hears it, so Player.heard is left unchanged.
     */
    public void playSound(final Location location, final Sound sound, final float volume, final float pitch) {
        played.add(new Played(sound, location.clone()));
    }

    public void spawnParticle(final Particle particle, final Location location, final int count,
                              final double offsetX, final double offsetY, final double offsetZ, final double extra) {
        played.add(new Played(particle, location.clone()));
    }
}
