/*
 * Moves a TypeSwitchDialog's typeSwitchLayout vertically to each animated value; when the value
 * lands exactly on minus hiddenOffset, it sets visibility according to visibleOnEnd, which the
 * constructor always makes true.
 */
package editor.ui;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.NonNull;

public final class ViewSlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final TypeSwitchDialog panel;
    public final int hiddenOffset;
    public final boolean visibleOnEnd;

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator anim) {
        TypeSwitchDialog dialog = panel;
        int offset = hiddenOffset;
        boolean show = visibleOnEnd;
        // The animator must produce Float values, such as one from ofFloat, because the value is
        // cast directly.
        float nextY = (float) anim.getAnimatedValue();
        dialog.typeSwitchLayout.setTranslationY(nextY);
        if (nextY == (float) -offset) {
            if (show) {
                dialog.typeSwitchLayout.setVisibility(View.VISIBLE);
            } else {
                dialog.typeSwitchLayout.setVisibility(View.GONE);
            }
        }
    }

    public ViewSlideUpdateListener(TypeSwitchDialog panel, int hiddenOffset) {
        this.panel = panel;
        this.hiddenOffset = hiddenOffset;
        this.visibleOnEnd = true;
    }
}
