package db;

import android.view.View;

import com.fenvaro.tucamera.views.record.RecordView;

public final class ShowPanelOnTapListener implements View.OnClickListener {
    public final RecordView view;

    @Override
    public final void onClick(View view) {
        // The layout is updated only while the watermark panel is not shown.
        if (this.view.watermarkPanel.getVisibility() != View.VISIBLE) {
            this.view.updateWatermarkLayout(true);
        }
    }

    public ShowPanelOnTapListener(RecordView view) {
        this.view = view;
    }
}
