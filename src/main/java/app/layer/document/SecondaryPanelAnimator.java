/*
 * Drives a slide-down of bottomContainer2 and, at its end, slides freeFragmentLayout up into
 * place. Each frame's value sets bottomContainer2's translationY. Only a frame equal to that
 * container's height starts a 400 ms animator that runs freeFragmentLayout's translationY from its
 * own height down to 0.
 */
package app.layer.document;

import android.animation.ValueAnimator;
import android.view.View;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

public final class SecondaryPanelAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final PhotoEditorActivity activity;

    public SecondaryPanelAnimator(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        activity.bottomContainer2.setTranslationY(value);
        float height = 1.0F * activity.bottomContainer2.getHeight();
        // The check is exact float equality, so the reveal starts only if a frame lands on the
        // height exactly, e.g. 480f on a 480 px container.
        if (value != height) {
            return;
        }
        // Once hidden, slide the next panel in from the bottom
        activity.freeFragmentLayout.setAlpha(1.0F);
        View container = activity.freeFragmentLayout;
        // The panel is made opaque and pushed down by its full height first, matching the reveal
        // animator's start value.
        container.setTranslationY((float) container.getHeight());
        float startY = 1.0F * activity.freeFragmentLayout.getHeight();
        ValueAnimator revealAnimator = ValueAnimator.ofFloat(startY, 0.0F);
        revealAnimator.setDuration(400L);
        revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation1) {
                float translation = (float) animation1.getAnimatedValue();
                activity.freeFragmentLayout.setTranslationY(translation);
            }
        });
        revealAnimator.start();
    }
}
