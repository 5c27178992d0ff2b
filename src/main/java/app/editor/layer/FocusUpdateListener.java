package app.editor.layer;

import android.animation.ValueAnimator;

/**
 * Redraws the single image's focus ring on every frame of its animation.
 */
public final class FocusUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SingleImageLayer host;

    public FocusUpdateListener(SingleImageLayer host) {
        this.host = host;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator anim) {
        host.reset();
    }
}
