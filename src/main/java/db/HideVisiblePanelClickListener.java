/*
 * Click listener that hides the watermark layout through the record view. The clicked View
 * parameter shadows the field, so the record view must be reached as this.view.
 */
package db;

import android.view.View;

import com.fenvaro.tucamera.views.record.RecordView;

public final class HideVisiblePanelClickListener implements View.OnClickListener {
    public final RecordView view;

    @Override
    public final void onClick(View view) {
        // This only acts while the watermark panel is shown.
        if (this.view.watermarkPanel.getVisibility() == View.VISIBLE) {
            this.view.updateWatermarkLayout(false);
        }
    }

    public HideVisiblePanelClickListener(RecordView view) {
        this.view = view;
    }
}
