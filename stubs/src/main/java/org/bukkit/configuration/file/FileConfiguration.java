// Stand-in for Paper's FileConfiguration: flat YAML keys, with the bundled file's keys as defaults.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class FileConfiguration {
    /**
     * Keys are read flat, so a dotted path finds nothing: a nested section stays a Map under its
     * top key, unlike Paper.
     */
    private final Map<String, Object> values;
    private final Map<String, Object> defaults;

    public FileConfiguration(final InputStream file, final InputStream bundled) throws IOException {
        values = read(file);
        defaults = read(bundled);
    }

    private static Map<String, Object> read(final InputStream in) throws IOException {
        if (in == null) return new HashMap<>();
        try (in) {
            Map<String, Object> map = new Yaml().load(in);
            return map == null ? new HashMap<>() : new HashMap<>(map);
        }
    }

    public void set(final String path, final Object value) {
        values.put(path, value);
    }

    public boolean getBoolean(final String path) {
        return getBoolean(path, defaults.get(path) instanceof Boolean value && value);
    }

    public boolean getBoolean(final String path, final boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    public double getDouble(final String path, final double def) {
        return values.get(path) instanceof Number value ? value.doubleValue() : def;
    }

    public int getInt(final String path, final int def) {
        return values.get(path) instanceof Number value ? value.intValue() : def;
    }

    public long getLong(final String path, final long def) {
        return values.get(path) instanceof Number value ? value.longValue() : def;
    }
}
