// Stand-in for Paper's ItemMeta: display name, lore, glint and typed persistent data.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Boolean glint;
    private PersistentDataContainer data = new PersistentDataContainer();

    /**
     * No getters for the name or glint here, unlike Paper's displayName() and
     * getEnchantmentGlintOverride().
     */
    public void displayName(final Component name) {
        displayName = name;
    }

    public List<Component> lore() {
        return lore;
    }

    public void lore(final List<? extends Component> lines) {
        lore = lines == null ? null : List.copyOf(lines);
    }

    public void setEnchantmentGlintOverride(final Boolean override) {
        glint = override;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
