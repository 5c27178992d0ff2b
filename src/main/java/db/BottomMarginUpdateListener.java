/*
 * Animator listener that moves the record view's shutter button by writing each animated integer
 * into the bottom margin of one shared LayoutParams object, which is changed in place on every
 * frame.
 */
package db;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvaro.tucamera.views.record.RecordView;

public final class BottomMarginUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final RecordView view;
    public final ConstraintLayout.LayoutParams layoutParams;

    public BottomMarginUpdateListener(RecordView view, ConstraintLayout.LayoutParams layoutParams) {
        this.view = view;
        this.layoutParams = layoutParams;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        RecordView view_ref = view;
        // The animator must produce Integer values, as an int animator does; any other value type
        // fails this cast.
        int bottom = ((Integer) animator.getAnimatedValue()).intValue();

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutParams;
        // When a frame repeats the last margin, setLayoutParams is skipped, so no layout pass is
        // requested when nothing moved.
        if (lp.bottomMargin == bottom) return;
        lp.bottomMargin = bottom;
        view_ref.shutterButton.setLayoutParams(lp);
    }

}
