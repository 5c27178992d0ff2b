/*
 * First stage of a two-stage slide: each update moves bottomContainer2 by the animated value. When
 * that value equals the container's height, a second animator starts that brings bottomContainer3
 * up from its own height to 0, with TranslationUpdateListener and SlideAnimatorListener attached.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.fragment.app.Fragment;

public final class SlideInUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final PhotoEditorActivity activity;
    public final Fragment fragment;

    public SlideInUpdateListener(PhotoEditorActivity activity, Fragment requestDownFontActivity) {
        this.activity = activity;
        this.fragment = requestDownFontActivity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = (Float) valueAnimator.getAnimatedValue();
        this.activity.bottomContainer2.setTranslationY(floatValue);
        if (floatValue == ((float) this.activity.bottomContainer2.getHeight()) * 1.0f) {
            this.activity.bottomContainer3.setAlpha(1.0f);
            View container = this.activity.bottomContainer3;
            // Made opaque and placed one full height down before its animator starts, so it rises
            // into view from below.
            container.setTranslationY((float) container.getHeight());
            float height = ((float) this.activity.bottomContainer3.getHeight()) * 1.0f;
            ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{height, 0.0f});
            // The duration in milliseconds equals the height in pixels, so a 480 px container
            // slides in over 480 ms.
            ofFloat.setDuration((long) ((int) height));
            ofFloat.addUpdateListener(new TranslationUpdateListener(this));
            ofFloat.addListener(new SlideAnimatorListener(this));
            ofFloat.start();
        }
    }
}
