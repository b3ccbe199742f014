// Stand-in for Paper's Leaves: leaf block data, persistent when a player placed it.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public final class Leaves extends BlockData {
    private boolean persistent;

    public Leaves(final Material material) {
        super(material);
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(final boolean persistent) {
        this.persistent = persistent;
    }
}
