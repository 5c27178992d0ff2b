// Stand-in for the TuSDK camera SDK's camera builder (the SDK is not served here): the facing the
// camera opens with, and Android's CameraInfo of the open camera (its shutter sound can be turned off).
package org.lasque.tusdkpulse.cx.hardware.camera;

import android.hardware.Camera;

import org.lasque.tusdkpulse.core.utils.hardware.CameraConfigs;

public class TuCameraBuilder {
    private final TuCamera camera;
    private CameraConfigs.CameraFacing defaultFacing = CameraConfigs.CameraFacing.Back;

    public TuCameraBuilder(TuCamera camera) {
        this.camera = camera;
    }

    public void setDefaultFacing(CameraConfigs.CameraFacing facing) {
        defaultFacing = facing;
    }

    public CameraConfigs.CameraFacing getDefaultFacing() {
        return defaultFacing;
    }

    public Camera.CameraInfo getInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = camera.getFacing() == CameraConfigs.CameraFacing.Front
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 0;
        info.canDisableShutterSound = true;
        return info;
    }
}
