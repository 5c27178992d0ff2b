package db;

import android.view.View;

import com.fenvaro.tucamera.views.record.RecordView;

public final class HideVisiblePanelClickListener implements View.OnClickListener {
    public final RecordView view;

    @Override
    public final void onClick(View view) {
        // 0 is View.VISIBLE, so this only acts while the watermark panel is shown.
        if (this.view.watermarkPanel.getVisibility() == 0) {
            this.view.updateWatermarkLayout(false);
        }
    }

    public HideVisiblePanelClickListener(RecordView view) {
        this.view = view;
    }
}
