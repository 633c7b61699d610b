// Stand-in for the Bukkit API, which no registry here serves: only what ZalviTro calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Dotted paths lead through nested maps. */
public class ConfigurationSection {

    protected final Map<String, Object> map;

    protected ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    public Object get(String path) {
        Object node = map;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> section)) return null;
            node = section.get(key);
        }
        return node;
    }

    /** A null value removes the key. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = map;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof Map)) {
                if (value == null) return;
                node.put(keys[i], new LinkedHashMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(keys[i]);
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], value);
        }
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new ConfigurationSection((Map<String, Object>) section) : null;
    }

    /** The keys in file order; only the top level is served. */
    public Set<String> getKeys(boolean deep) {
        return map.keySet();
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public double getDouble(String path) {
        return get(path) instanceof Number number ? number.doubleValue() : 0;
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            // Every element becomes text here, even null or a nested list; Bukkit's own
            // getStringList keeps only strings and primitive wrappers.
            for (Object value : values) list.add(String.valueOf(value));
        }
        return list;
    }
}
