// Stand-in for Paper's AnvilInventory: two inputs, the result in slot 2, and a repair cost.
package org.bukkit.inventory;

public final class AnvilInventory extends Inventory {
    private int repairCost;

    public AnvilInventory() {
        super(3);
    }

    public int getRepairCost() {
        return repairCost;
    }

    public void setRepairCost(final int levels) {
        repairCost = levels;
    }
}
