// Stand-in for Paper's LootGenerateEvent: the loot a table produced, which handlers may replace.
package org.bukkit.event.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootTable;

public final class LootGenerateEvent extends Event {
    private final LootTable lootTable;
    private List<ItemStack> loot;

    public LootGenerateEvent(final LootTable lootTable, final List<ItemStack> loot) {
        this.lootTable = lootTable;
        this.loot = new ArrayList<>(loot);
    }

    public LootTable getLootTable() {
        return lootTable;
    }

    public List<ItemStack> getLoot() {
        return loot;
    }

    /**
     * Null throws here, unlike Paper, which clears the loot.
     */
    public void setLoot(final Collection<ItemStack> loot) {
        this.loot = new ArrayList<>(loot);
    }
}
