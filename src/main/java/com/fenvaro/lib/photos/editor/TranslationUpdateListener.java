/*
 * Moves bottomContainer3 to each animated value of the second slide-in stage that
 * SlideInUpdateListener starts.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;

public final class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SlideInUpdateListener parent;

    public TranslationUpdateListener(SlideInUpdateListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.parent.activity.bottomContainer3.setTranslationY((Float) valueAnimator.getAnimatedValue());
    }
}
