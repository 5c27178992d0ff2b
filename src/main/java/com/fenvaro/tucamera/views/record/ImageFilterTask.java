package com.fenvaro.tucamera.views.record;

/**
 * The record view whose beauty parameters take the colour filter that ApplyFilterPipeline inserts.
 */
public final class ImageFilterTask {
    public final RecordView recordView;

    public ImageFilterTask(RecordView recordView) {
        this.recordView = recordView;
    }
}
