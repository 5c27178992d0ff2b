// Stand-in for the LorviNia "pulse" renderer's Config (the renderer is not served here): a filter's
// settings by name, strings and numbers.
package com.lorvinia.pulse;

import java.util.HashMap;
import java.util.Map;

public class Config {
    private final Map<String, Object> values = new HashMap<>();

    public void setString(String key, String value) {
        values.put(key, value);
    }

    /** The string under key, or null. */
    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void setNumber(String key, Number value) {
        values.put(key, value);
    }

    /** The number under key as a whole number, or 0 when there is none. */
    public long getIntNumber(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
