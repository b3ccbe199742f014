// Stand-in for Paper's FallingBlock: block data in flight.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

/**
 * Never falls or lands here, so it never turns back into a block.
 */
public final class FallingBlock extends Entity {
    private BlockData blockData;
    private boolean dropItem = true;
    private boolean hurtEntities;

    public BlockData getBlockData() {
        return blockData;
    }

    public void setBlockData(final BlockData data) {
        blockData = data.clone();
    }

    public boolean getDropItem() {
        return dropItem;
    }

    public void setDropItem(final boolean drop) {
        dropItem = drop;
    }

    public void setHurtEntities(final boolean hurt) {
        hurtEntities = hurt;
    }
}
