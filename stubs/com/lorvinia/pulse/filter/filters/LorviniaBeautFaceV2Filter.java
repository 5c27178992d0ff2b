// Stand-in for the LorviNia "pulse" renderer's face beauty filter "TusdkBeautFaceV2" (the renderer
// is not served here): its property builder.
package com.lorvinia.pulse.filter.filters;

import java.util.Map;

public final class LorviniaBeautFaceV2Filter {
    private LorviniaBeautFaceV2Filter() {
    }

    public static class PropertyBuilder {
        public double smoothing;
        public double whiten;
        public double sharpen;

        /** The filter's "parameters" property: these values by field name. */
        public Map<String, Object> makeProperty() {
            return PropertyMaps.of(this);
        }
    }
}
