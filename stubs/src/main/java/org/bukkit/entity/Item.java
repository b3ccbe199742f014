// Stand-in for Paper's Item: an item stack lying in the world.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public final class Item extends Entity {
    private ItemStack item;

    public ItemStack getItemStack() {
        return item.clone();
    }

    public void setItemStack(final ItemStack item) {
        this.item = item.clone();
    }
}
