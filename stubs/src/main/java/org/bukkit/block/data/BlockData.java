// Stand-in for Paper's BlockData: a block's material, with the break sound of its kind.
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundGroup;

public class BlockData implements Cloneable {
    private final Material material;

    public BlockData(final Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    /**
     * Chosen by name suffix here: logs and stems give wood, leaves give grass, everything else
     * gives stone.
     */
    public SoundGroup getSoundGroup() {
        String name = material.name();
        if (name.endsWith("_LOG") || name.endsWith("_STEM")) return new SoundGroup(Sound.BLOCK_WOOD_BREAK);
        return new SoundGroup(name.endsWith("_LEAVES") ? Sound.BLOCK_GRASS_BREAK : Sound.BLOCK_STONE_BREAK);
    }

    @Override
    public BlockData clone() {
        try {
            return (BlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
