// Stand-in for the unserved Fetch download library: string key/value data attached to a request.
package com.tonyodev.fetch2core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Extras {
    private final Map<String, String> map;

    public Extras(Map<String, String> map) {
        this.map = Collections.unmodifiableMap(new HashMap<>(map));
    }

    public Map<String, String> getMap() {
        return map;
    }

    /** Returns the value under key as an int, or defaultValue when it is missing or not a number. */
    public int getInt(String key, int defaultValue) {
        try {
            String value = map.get(key);
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
