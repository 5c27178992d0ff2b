package app.editor.item;

import android.animation.ValueAnimator;

/**
 * Plays a tapped element's pulse: the animator's values are tenths of the element's size (10, 11,
 * 10 grows it by a tenth and back), applied as the change from the last value.
 */
public final class PulseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final BaseElement element;
    public int lastValue = 10;

    public PulseUpdateListener(BaseElement element) {
        this.element = element;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        int value = (Integer) animator.getAnimatedValue();
        float factor = value / (float) lastValue;
        lastValue = value;
        element.applyScale(factor, factor, true);
    }
}
