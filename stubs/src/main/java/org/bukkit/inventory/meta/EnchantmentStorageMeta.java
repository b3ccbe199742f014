// Stand-in for Paper's EnchantmentStorageMeta: the meta of an enchanted book.
package org.bukkit.inventory.meta;

public final class EnchantmentStorageMeta extends ItemMeta {
}
