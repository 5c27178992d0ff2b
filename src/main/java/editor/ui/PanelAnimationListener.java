/*
 * Animation callbacks for an FxFragment panel: owner.animationDisabled is true while the animation
 * runs. When it ends, the cover list is shown, the detail layout is hidden and the flag is
 * cleared.
 */
package editor.ui;

import android.view.View;
import android.view.animation.Animation;

public final class PanelAnimationListener implements Animation.AnimationListener {
    public final FxFragment owner;

    public PanelAnimationListener(FxFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.coverRecycler.setVisibility(View.VISIBLE);
        owner.detailLayout.setVisibility(View.GONE);
        owner.animationDisabled = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        owner.animationDisabled = true;
    }
}
