/*
 * Moves the owning fragment's main layout vertically to each animated value. An animator from the
 * panel height to 0 therefore slides the panel up into place.
 */
package editor.ui;

import android.animation.ValueAnimator;

public final class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SplicingCoverFragment owner;

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float f = (Float) animator.getAnimatedValue();
        this.owner.mainLayout.setTranslationY(f);
    }

    public TranslationUpdateListener(SplicingCoverFragment fragment) {
        this.owner = fragment;
    }
}
