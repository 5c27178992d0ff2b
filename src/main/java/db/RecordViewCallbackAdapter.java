/*
 * Implements the watermark-select listener type and keeps only a reference to the record view it
 * was given.
 */
package db;

import com.fenvaro.tucamera.views.record.RecordView;

import app.ui.adapter.WatermarkAdapter;

public final class RecordViewCallbackAdapter implements WatermarkAdapter.OnWatermarkSelectListener {
    public final RecordView view;

    public RecordViewCallbackAdapter(RecordView view) {
        this.view = view;
    }
}
