/*
 * Copies each frame's Integer animated value into the host's fill alpha, then calls reset() on the
 * host; a value that is not an Integer fails the cast.
 */
package app.editor.layer;

import android.animation.ValueAnimator;

public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final PosterBackgroundLayer host;

    @Override
    public void onAnimationUpdate(ValueAnimator anim) {
        int alpha = ((Integer) anim.getAnimatedValue()).intValue();
        host.fillPaint.setAlpha(alpha);
        host.reset();
    }

    public AlphaUpdateListener(PosterBackgroundLayer host) {
        this.host = host;
    }
}
