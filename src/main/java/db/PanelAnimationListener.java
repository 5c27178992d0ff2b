package db;

import android.view.View;
import android.view.animation.Animation;

import com.fenvaro.tucamera.views.record.RecordView;

public final class PanelAnimationListener implements Animation.AnimationListener {
    public final RecordView view;

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Hidden here and shown at the start, so the filter name shows only while the animation
        // runs.
        this.view.filterNameText.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        this.view.filterNameText.setVisibility(View.VISIBLE);
    }

    public PanelAnimationListener(RecordView view) {
        this.view = view;
    }
}
