// Stand-in for Paper's PlayerInventory: 36 storage slots (slot 0 the main hand) and the off hand.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public final class PlayerInventory extends Inventory {
    private ItemStack offHand;

    public PlayerInventory() {
        super(36);
    }

    /**
     * Unlike Paper, each stack takes a whole empty slot and never merges into a like stack.
     */
    public HashMap<Integer, ItemStack> addItem(final ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int slot = firstEmpty();
            if (slot < 0) left.put(i, stacks[i]);
            else items[slot] = stacks[i];
        }
        return left;
    }

    private int firstEmpty() {
        for (int slot = 0; slot < items.length; slot++) if (items[slot] == null) return slot;
        return -1;
    }

    public ItemStack getItemInMainHand() {
        return items[0] == null ? new ItemStack(Material.AIR) : items[0];
    }

    public void setItemInMainHand(final ItemStack item) {
        items[0] = item;
    }

    public ItemStack getItemInOffHand() {
        return offHand == null ? new ItemStack(Material.AIR) : offHand;
    }

    public void setItemInOffHand(final ItemStack item) {
        offHand = item;
    }
}
