package com.fenvaro.tucamera.views.record;

import android.widget.SeekBar;

import org.lasque.tusdkpulse.cx.hardware.camera.TuCamera;

/**
 * The exposure slider. Progress 0 is the camera's lowest exposure compensation, so with a range
 * of -12 to 12 progress 12 is 0. The slider stays shown while dragged and fades 2 s after release.
 */
public final class ExposureSeekListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * RecordView.MessageHandler's code for hiding the exposure control.
     */
    private static final int MSG_HIDE_EXPOSURE = 3;

    public final RecordView view;

    public ExposureSeekListener(RecordView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        TuCamera camera = view.tuCamera;
        if (camera != null && fromUser) {
            camera.cameraParams().setExposureCompensation(progress + view.minExposure);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        view.eventHandler.removeMessages(MSG_HIDE_EXPOSURE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        view.eventHandler.removeMessages(MSG_HIDE_EXPOSURE);
        view.eventHandler.sendEmptyMessageDelayed(MSG_HIDE_EXPOSURE, 2000);
    }
}
