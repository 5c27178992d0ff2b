package com.fenvaro.tucamera;

/**
 * Carries the camera screen to work that runs once a view has its size (WrapSizeAction).
 */
public final class CameraActivityBridge {
    public final CameraActivity activity;

    public CameraActivityBridge(CameraActivity activity) {
        this.activity = activity;
    }
}
