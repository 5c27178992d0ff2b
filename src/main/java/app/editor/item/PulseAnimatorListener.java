package app.editor.item;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends a tapped element's pulse: the element lets its animator go and is drawn again.
 */
public final class PulseAnimatorListener extends AnimatorListenerAdapter {
    public final BaseElement element;

    public PulseAnimatorListener(BaseElement element) {
        this.element = element;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        element.pulseAnimator = null;
        element.refresh();
    }
}
