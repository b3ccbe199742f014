// Stand-in for Paper's LootTable: known by its key.
package org.bukkit.loot;

import org.bukkit.NamespacedKey;

public record LootTable(NamespacedKey key) {
    public NamespacedKey getKey() {
        return key;
    }
}
