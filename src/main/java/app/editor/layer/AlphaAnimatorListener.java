/*
 * Drives a PosterBackgroundLayer's flags and fill alpha through an animator's lifecycle. Start
 * turns borders and the animating flag on and hides the fill. End and cancel both restore alpha 40
 * and clear the flags, but only end calls reset() on the host.
 */
package app.editor.layer;

import android.animation.Animator;

public final class AlphaAnimatorListener implements Animator.AnimatorListener {
    public final PosterBackgroundLayer host;

    @Override
    public void onAnimationStart(Animator anim) {
        host.showBorders = true;
        host.animating = true;
        host.fillPaint.setAlpha(0);
    }

    @Override
    public void onAnimationRepeat(Animator anim) {
    }

    @Override
    public void onAnimationEnd(Animator anim) {
        host.showBorders = false;
        host.animating = false;
        host.fillPaint.setAlpha(40);
        host.reset();
    }

    @Override
    public void onAnimationCancel(Animator anim) {
        host.showBorders = false;
        host.animating = false;
        host.fillPaint.setAlpha(40);
    }

    public AlphaAnimatorListener(PosterBackgroundLayer host) {
        this.host = host;
    }
}
