/*
 * Holds settings in one insertion-ordered map whose keys join section and key with a dot. The
 * string get and set methods are synchronized, and the int helpers build on them.
 */
package com.uvc.services;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One key/value store of user settings, kept in memory.
 */
public class UserProperties {

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    private static String key(String section, String key) {
        // A null section uses the bare key, so section "a" with key "b" and a null section with
        // key "a.b" reach the same entry.
        return section == null ? key : section + "." + key;
    }

    public synchronized String getValue(String section, String key, String def) {
        String value = values.get(key(section, key));
        return value == null ? def : value;
    }

    public synchronized void setValue(String section, String key, String value) {
        // Storing null deletes the entry, so a later get returns the caller's default.
        if (value == null) {
            values.remove(key(section, key));
        } else {
            values.put(key(section, key), value);
        }
    }

    public int getInt(String section, String key, int def) {
        String value = getValue(section, key, null);
        if (value == null) {
            return def;
        }
        try {
            // Surrounding spaces are trimmed: " 42 " gives 42, while "4x" gives def.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void putInt(String section, String key, int value) {
        setValue(section, key, Integer.toString(value));
    }

    /** A copy of every stored value (for saving the store). */
    public synchronized Map<String, String> getAll() {
        return new LinkedHashMap<String, String>(values);
    }
}
