/*
 * Slides a FreeBackgroundFragment2's main layout vertically by applying each animated Float value
 * as its translationY, so the animator must produce Float values.
 */
package editor.ui;

import android.animation.ValueAnimator;

public final class TranslationUpdateListener2 implements ValueAnimator.AnimatorUpdateListener {
    public final FreeBackgroundFragment2 host;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.host.mainLayout.setTranslationY(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }

    public TranslationUpdateListener2(FreeBackgroundFragment2 freeBackgroundFragment2) {
        this.host = freeBackgroundFragment2;
    }
}
