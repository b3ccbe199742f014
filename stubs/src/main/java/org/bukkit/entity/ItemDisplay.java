// Stand-in for Paper's ItemDisplay: a display showing a copy of an item.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public final class ItemDisplay extends Display {
    private ItemStack item;

    public ItemStack getItemStack() {
        return item.clone();
    }

    public void setItemStack(final ItemStack item) {
        this.item = item.clone();
    }
}
