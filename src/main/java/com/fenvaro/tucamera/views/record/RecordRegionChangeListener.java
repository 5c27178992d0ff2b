package com.fenvaro.tucamera.views.record;

import android.graphics.RectF;

import app.video.SetPreviewRectContinuation;
import app.video.VideoProcessor;
import com.fenvaro.tucamera.CameraActivity;

import org.lasque.tusdkpulse.impl.view.widget.RegionHandler;

/**
 * 录制预览区域更新事件监听
 */
public final class RecordRegionChangeListener implements RegionHandler.RegionChangerListener {
    public final RecordView view;

    public RecordRegionChangeListener(RecordView view) {
        this.view = view;
    }

    /**
     * Sends the new preview rectangle to the camera processor's coroutine. While cameraBridge
     * is null, the change is dropped and not retried.
     */
    @Override
    public final void onRegionChanged(RectF rectF) {
        VideoProcessor processor = ((CameraActivity) view.delegate).cameraBridge;
        if (processor != null) {
            processor.summitOnCoroutine(new SetPreviewRectContinuation(rectF, null));
        }
    }
}
