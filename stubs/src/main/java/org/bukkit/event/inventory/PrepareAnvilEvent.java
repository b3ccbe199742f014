// Stand-in for Paper's PrepareAnvilEvent: the anvil's inputs and the result it will offer.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

public final class PrepareAnvilEvent extends Event {
    private final AnvilInventory inventory;

    public PrepareAnvilEvent(final AnvilInventory inventory) {
        this.inventory = inventory;
    }

    public AnvilInventory getInventory() {
        return inventory;
    }

    public void setResult(final ItemStack result) {
        inventory.setItem(2, result);
    }
}
