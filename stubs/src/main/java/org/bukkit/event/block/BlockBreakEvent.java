// Stand-in for Paper's BlockBreakEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public final class BlockBreakEvent extends Event {
    private final Block block;
    private final Player player;
    private boolean dropItems = true;

    public BlockBreakEvent(final Block block, final Player player) {
        this.block = block;
        this.player = player;
    }

    public Block getBlock() {
        return block;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Set only: there is no isDropItems here, unlike Paper.
     */
    public void setDropItems(final boolean drop) {
        dropItems = drop;
    }
}
