package com.fenvaro.tucamera.views.record;

import android.view.View;

import com.fenvaro.tucamera.CameraActivity;

/**
 * The watermark's remove button: photos are saved without a watermark from now on (index -1),
 * and the watermark button shows the "no watermark" thumbnail again.
 */
public final class WatermarkRemoveListener implements View.OnClickListener {
    public final RecordView view;
    public final CameraActivity activity;

    public WatermarkRemoveListener(RecordView view, CameraActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        view.watermarkIndex = -1;
        view.watermarkText.setVisibility(View.GONE);
        view.updateWatermarkLayout(view.watermarkPanel.getVisibility() == View.VISIBLE);
    }
}
