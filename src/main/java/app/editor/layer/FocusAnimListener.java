package app.editor.layer;

import android.animation.Animator;

/**
 * Shows the focus ring with its spinner while the animation runs and hides it when the
 * animation ends or is cancelled.
 */
public final class FocusAnimListener implements Animator.AnimatorListener {
    public final SingleImageLayer host;

    public FocusAnimListener(SingleImageLayer host) {
        this.host = host;
    }

    @Override
    public void onAnimationStart(Animator anim) {
        host.isAnimating = true;
        host.isIdle = false;
        host.showSpinner = true;
        host.reset();
    }

    @Override
    public void onAnimationEnd(Animator anim) {
        finish();
    }

    @Override
    public void onAnimationCancel(Animator anim) {
        finish();
    }

    @Override
    public void onAnimationRepeat(Animator anim) {
    }

    private void finish() {
        host.isAnimating = false;
        host.isIdle = true;
        host.showSpinner = false;
        host.reset();
    }
}
