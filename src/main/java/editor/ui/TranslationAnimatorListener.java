/*
 * Moves a panel's main layout up or down as an animation runs, setting its vertical translation
 * from each animated value.
 */
package editor.ui;

import android.animation.ValueAnimator;

public final class TranslationAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final FreeBackgroundFragment2 panel;

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        // The animator's current value, not its 0 to 1 fraction, becomes the offset in pixels, and
        // the animator must produce Float values or this cast fails.
        final float animatedFraction = (Float) valueAnimator.getAnimatedValue();
        this.panel.mainLayout.setTranslationY(animatedFraction);
    }

    public TranslationAnimatorListener(final FreeBackgroundFragment2 freeBackgroundFragment2) {
        this.panel = freeBackgroundFragment2;
    }
}
