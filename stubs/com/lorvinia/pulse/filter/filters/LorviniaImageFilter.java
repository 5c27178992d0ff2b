// Stand-in for the LorviNia "pulse" renderer's image filter "LorviniaImage" (the renderer is not
// served here): the property builders of its skin modes and of a filter's own arguments.
package com.lorvinia.pulse.filter.filters;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LorviniaImageFilter {
    private LorviniaImageFilter() {
    }

    public static class SkinNaturalPropertyBuilder {
        public double smoothing;
        public double fair;
        public double ruddy;

        public Map<String, Object> makeProperty() {
            return PropertyMaps.of(this);
        }
    }

    public static class SkinHazyPropertyBuilder {
        public double smoothing;
        public double fair;
        public double ruddy;

        public Map<String, Object> makeProperty() {
            return PropertyMaps.of(this);
        }
    }

    /** A filter's own arguments by key. */
    public static class MapPropertyBuilder {
        public final Map<String, Double> pars = new LinkedHashMap<>();

        public Map<String, Object> makeProperty() {
            return new LinkedHashMap<>(pars);
        }
    }
}
