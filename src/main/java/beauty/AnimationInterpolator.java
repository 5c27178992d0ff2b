package beauty;

import android.view.animation.Interpolator;

/**
 * Eases out with a small overshoot past the end before settling, for panels that slide in.
 */
public class AnimationInterpolator implements Interpolator {
    private static final float TENSION = 1.2F;

    @Override
    public float getInterpolation(float t) {
        float x = t - 1.0F;
        return x * x * ((TENSION + 1.0F) * x + TENSION) + 1.0F;
    }
}
