// Stand-in for Paper's PersistentDataContainer: values by key, read back only as the type they were stored as.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <P, C> void set(final NamespacedKey key, final PersistentDataType<P, C> type, final C value) {
        values.put(key, value);
    }

    public <P, C> boolean has(final NamespacedKey key, final PersistentDataType<P, C> type) {
        return type.type().isInstance(values.get(key));
    }

    /**
     * A value of another type reads as null here, where Paper's get throws
     * IllegalArgumentException.
     */
    public <P, C> C get(final NamespacedKey key, final PersistentDataType<P, C> type) {
        return has(key, type) ? type.type().cast(values.get(key)) : null;
    }

    public <P, C> C getOrDefault(final NamespacedKey key, final PersistentDataType<P, C> type, final C def) {
        return has(key, type) ? get(key, type) : def;
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }
}
