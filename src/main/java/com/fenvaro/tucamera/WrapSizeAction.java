/*
 * Sizes the recording view for a target size once a View is available. invoke measures the given
 * view and passes its size, an aspect ratio built from its height and width in that order, and
 * targetSize to AspectRatioUtils.fitAspectRatio. It stores the result as the record view's wrap
 * size and, when a camera processor exists, submits that size as a SetViewWrapSizeCoroutine.
 */
package com.fenvaro.tucamera;

import android.util.Size;
import android.view.View;

import org.lasque.tusdkpulse.core.struct.TuSdkSize;
import org.lasque.tusdkpulse.core.struct.ViewSize;

import kotlin.jvm.functions.Function1;

import app.video.SetViewWrapSizeCoroutine;
import app.video.VideoProcessor;

import app.permission2.AspectRatioUtils;

import camera.AspectRatio;

public final class WrapSizeAction implements Function1 {
    public final CameraActivityBridge holder;

    public final Size targetSize;

    public WrapSizeAction(CameraActivityBridge holder, Size targetSize) {
        this.holder = holder;
        this.targetSize = targetSize;
    }

    @Override
    public final Object invoke(Object target) {
        View view = (View) target;
        TuSdkSize viewSize = ViewSize.create(view);
        Size size1 = AspectRatioUtils.fitAspectRatio(AspectRatioUtils.toAndroidSize(viewSize),
                AspectRatio.of(viewSize.height, viewSize.width), this.targetSize);
        this.holder.activity.recordView.setWrapSize(AspectRatioUtils.toLorviNiaSize(size1));
        VideoProcessor processor;
        if ((processor = this.holder.activity.cameraBridge) != null) {
            // Reads the size back from the record view rather than converting size1 again, so the
            // processor receives the TuSdkSize the view holds.
            TuSdkSize size2 = this.holder.activity.recordView.getWrapSize();
            processor.summitOnCoroutine(new SetViewWrapSizeCoroutine(size2, null));
        }
        return null;
    }
}
