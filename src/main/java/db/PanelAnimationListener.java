package db;

import android.view.animation.Animation;

import com.fenvaro.tucamera.views.record.RecordView;

public final class PanelAnimationListener implements Animation.AnimationListener {
    public final RecordView view;

    @Override
    public final void onAnimationEnd(Animation animation) {
        // 8 is View.GONE and 0 is View.VISIBLE, so the filter name shows only while the animation
        // runs.
        this.view.filterNameText.setVisibility(8);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        this.view.filterNameText.setVisibility(0);
    }

    public PanelAnimationListener(RecordView view) {
        this.view = view;
    }
}
