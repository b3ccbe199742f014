// Stand-in for Paper's Inventory: a row of slots, null where empty.
package org.bukkit.inventory;

public class Inventory {
    final ItemStack[] items;

    public Inventory(final int size) {
        items = new ItemStack[size];
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(final int slot) {
        return items[slot];
    }

    public void setItem(final int slot, final ItemStack item) {
        items[slot] = item;
    }
}
