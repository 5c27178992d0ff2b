/*
 * Drives the poster strip's slide: each animation frame writes the animator's current float to
 * posterMain's translationY, as showPanel and togglePanel run it from the strip height back to 0.
 */
package editor.ui;

import android.animation.ValueAnimator;

import androidx.appcompat.widget.LinearLayoutCompat;

public final class TranslationListener implements ValueAnimator.AnimatorUpdateListener {

    public final PosterFragment fragment;

    public TranslationListener(PosterFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = ((Float) animator.getAnimatedValue()).floatValue();
        LinearLayoutCompat panel = fragment.posterMain;
        panel.setTranslationY(value);
    }
}
