/*
 * Lets a MultipleFxFragment block its animations while this animation runs. When the animation
 * ends, it shows coverRecycler, hides detailLayout and clears animationsDisabled.
 */
package editor.ui;

import android.view.View;
import android.view.animation.Animation;

public final class FadeAnimationListener implements Animation.AnimationListener {
    public final MultipleFxFragment owner;

    public FadeAnimationListener(MultipleFxFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        owner.animationsDisabled = true;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        owner.coverRecycler.setVisibility(View.VISIBLE);
        owner.detailLayout.setVisibility(View.GONE);
        owner.animationsDisabled = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
