/*
 * A listener whose two-argument animation start and end callbacks do nothing, so neither event
 * leads to any action.
 */
package editor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class EmptyAnimatorListener extends AnimatorListenerAdapter {

    @Override
    public final void onAnimationEnd(final Animator animator, final boolean b) {
    }

    @Override
    public final void onAnimationStart(final Animator animator, final boolean b) {
    }
}
