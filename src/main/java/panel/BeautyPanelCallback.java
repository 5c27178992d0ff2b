package panel;

import com.fenvaro.tucamera.views.record.RecordView;

/**
 * Runs when the beauty panel opened from the home screen's beauty tile has slid in: the panel's
 * selected tab is shown again, so the seek bar follows the current skin preset or face item.
 */
public final class BeautyPanelCallback implements RecordView.AnimationEndCallback {
    public final RecordView view;

    public BeautyPanelCallback(RecordView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd() {
        view.onBeautyTabSelected(view.tabLayout.getSelectedTabPosition());
    }
}
