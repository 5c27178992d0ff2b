/*
 * Click listener that calls updateWatermarkLayout(false) on the record view on every click, with
 * no check of the panel's visibility; the clicked view is ignored.
 */
package db;

import android.view.View;

import com.fenvaro.tucamera.views.record.RecordView;

public final class HidePanelClickListener implements View.OnClickListener {
    public final RecordView view;

    public HidePanelClickListener(RecordView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        this.view.updateWatermarkLayout(false);
    }
}
