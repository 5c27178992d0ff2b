// Stand-in for the LorviNia "pulse" renderer's face reshape filter "LorviniaFaceReshape" (the
// renderer is not served here): its property builder.
package com.lorvinia.pulse.filter.filters;

import java.util.Map;

public final class LorviniaReshapeFilter {
    private LorviniaReshapeFilter() {
    }

    public static class PropertyBuilder {
        public double eyelidOpacity;
        public double eyemazingOpacity;
        public double whitenTeethOpacity;
        public double removePouchOpacity;
        public double removeWrinklesOpacity;
        public double eyeDetailOpacity;

        public Map<String, Object> makeProperty() {
            return PropertyMaps.of(this);
        }
    }
}
