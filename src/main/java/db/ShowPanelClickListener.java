package db;

import android.view.View;

import com.fenvaro.tucamera.views.record.RecordView;

public final class ShowPanelClickListener implements View.OnClickListener {
    public final RecordView view;

    @Override
    public final void onClick(View view) {
        // The layout is updated only while the watermark panel is not shown.
        if (this.view.watermarkPanel.getVisibility() != View.VISIBLE) {
            this.view.updateWatermarkLayout(true);
        }
    }

    public ShowPanelClickListener(RecordView view) {
        this.view = view;
    }
}
