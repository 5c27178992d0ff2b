/*
 * Drives a slide-down of bottomContainer2 and, at its end, slides bottomContainer4 up into place.
 * Each frame's animated value goes straight into bottomContainer2's translationY. Only a frame
 * whose value equals that container's height starts a second 400 ms animator, which runs
 * bottomContainer4's translationY from its own height down to 0.
 */
package app.layer.document;

import android.animation.ValueAnimator;
import android.view.View;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

public final class BottomPanelAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final PhotoEditorActivity activity;

    public BottomPanelAnimator(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        activity.bottomContainer2.setTranslationY(value);
        float endValue = 1.0F * activity.bottomContainer2.getHeight();
        // The check is exact float equality, so the reveal starts only when a frame lands on the
        // height exactly, e.g. a value of 600f on a 600 px container.
        if (value != endValue) {
            return;
        }
        // Once hidden, slide the next panel in from the bottom
        activity.bottomContainer4.setAlpha(1.0F);
        View container = activity.bottomContainer4;
        // Setting alpha to 1 and moving the panel down by its full height before starting places
        // it where the reveal animator's start value expects it.
        container.setTranslationY((float) container.getHeight());
        float startY = 1.0F * activity.bottomContainer4.getHeight();
        ValueAnimator revealAnimator = ValueAnimator.ofFloat(startY, 0.0F);
        revealAnimator.setDuration(400L);
        revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation1) {
                float progress = (float) animation1.getAnimatedValue();
                activity.bottomContainer4.setTranslationY(progress);
            }
        });
        revealAnimator.start();
    }
}
