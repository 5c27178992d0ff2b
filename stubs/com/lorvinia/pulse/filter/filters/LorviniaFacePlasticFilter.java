// Stand-in for the LorviNia "pulse" renderer's face plastic filter "LorviniaFacePlastic" (the
// renderer is not served here): its property builder.
package com.lorvinia.pulse.filter.filters;

import java.util.Map;

public final class LorviniaFacePlasticFilter {
    private LorviniaFacePlasticFilter() {
    }

    public static class PropertyBuilder {
        public double foreheadHeight;
        public double faceSmall;
        public double eyeDistance;
        public double eyeHeight;
        public double eyeEnlarge;
        public double eyeOuterConer;
        public double eyeInnerConer;
        public double eyeAngle;
        public double cheekNarrow;
        public double cheekThin;
        public double cheekBoneNarrow;
        public double cheekLowBoneNarrow;
        public double browThickness;
        public double browHeight;
        public double noseHeight;
        public double noseWidth;
        public double mouthWidth;
        public double philterumThickness;
        public double lipsThickness;
        public double chinThickness;

        public Map<String, Object> makeProperty() {
            return PropertyMaps.of(this);
        }
    }
}
