/*
 * Moves the fragment's animatedView sideways on each animation frame by setting its translationX
 * to the animator's current value.
 */
package app.pinview.ui;

import android.animation.ValueAnimator;

import com.fenvaro.pinview.fragment.PinViewFragment;

public final class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * PinViewFragment 页面平移时监听器
     */
    public final PinViewFragment fragment;
    public final ValueAnimator animator;

    public TranslationUpdateListener(PinViewFragment fragment, ValueAnimator animator) {
        this.fragment = fragment;
        this.animator = animator;
    }


    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ValueAnimator a = animator;
        // This reads the stored animator, not the callback argument. The cast expects it to
        // animate Float values, such as one built with ValueAnimator.ofFloat.
        float value = (float) (Float) a.getAnimatedValue();
        fragment.animatedView.setTranslationX(value);
    }
}
