// Stand-in for Paper's Material: the blocks and items the plugin and its tests use.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;

public enum Material {
    AIR, STONE, OAK_LOG, CRIMSON_STEM, OAK_LEAVES,
    BOW, SHIELD, ENCHANTED_BOOK, WOODEN_AXE, DIAMOND_AXE, DIAMOND_PICKAXE, IRON_HOE, DIAMOND_SWORD;

    public BlockData createBlockData() {
        return name().endsWith("_LEAVES") ? new Leaves(this) : new BlockData(this);
    }
}
