// Part of the stand-in for the LorviNia "pulse" renderer's filters (the renderer is not served
// here): a property builder's property is a map of its public fields' names to their values.
package com.lorvinia.pulse.filter.filters;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

final class PropertyMaps {
    private PropertyMaps() {
    }

    static Map<String, Object> of(Object builder) {
        Map<String, Object> property = new LinkedHashMap<>();
        for (Field field : builder.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(builder);
                property.put(field.getName(), value instanceof Map ? new LinkedHashMap<>((Map<?, ?>) value) : value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return property;
    }
}
