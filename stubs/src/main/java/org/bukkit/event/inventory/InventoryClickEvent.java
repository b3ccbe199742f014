// Stand-in for Paper's InventoryClickEvent: a click on one raw slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int rawSlot;

    /**
     * No slot type, click or action is kept here, unlike Paper's event.
     */
    public InventoryClickEvent(final InventoryView view, final int rawSlot) {
        this.view = view;
        this.rawSlot = rawSlot;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public InventoryView getView() {
        return view;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ItemStack getCurrentItem() {
        return view.getItem(rawSlot);
    }
}
