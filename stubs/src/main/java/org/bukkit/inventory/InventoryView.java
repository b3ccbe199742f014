// Stand-in for Paper's InventoryView: an open inventory above the player's, by raw slot.
package org.bukkit.inventory;

public record InventoryView(Inventory top, Inventory bottom) {
    public Inventory getTopInventory() {
        return top;
    }

    public ItemStack getItem(final int rawSlot) {
        return rawSlot < top.getSize() ? top.getItem(rawSlot) : bottom.getItem(rawSlot - top.getSize());
    }
}
