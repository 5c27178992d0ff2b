package db;

import android.view.View;

import com.fenvaro.tucamera.views.record.RecordView;

public final class ShowPanelClickListener implements View.OnClickListener {
    public final RecordView view;

    @Override
    public final void onClick(View view) {
        // 0 is View.VISIBLE, so the layout is updated only while the watermark panel is not shown.
        if (this.view.watermarkPanel.getVisibility() != 0) {
            this.view.updateWatermarkLayout(true);
        }
    }

    public ShowPanelClickListener(RecordView view) {
        this.view = view;
    }
}
