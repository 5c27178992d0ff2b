// Stand-in for the TuSDK camera SDK's TuCamera (the SDK is not served here): the camera as the app
// drives it; TuCameraImpl is the one camera, a plain stand-in with no device behind it.
package org.lasque.tusdkpulse.cx.hardware.camera;

import org.lasque.tusdkpulse.core.utils.hardware.CameraConfigs;
import org.lasque.tusdkpulse.cx.seles.extend.TuSurfaceTextureHolder;

public interface TuCamera {
    void setSurfaceHolder(TuSurfaceTextureHolder holder);

    void setFullFrame(boolean fullFrame);

    boolean prepare();

    void setCameraListener(TuCameraListener listener);

    void startPreview();

    void stopPreview();

    void pausePreview();

    void resumePreview();

    void shotPhoto();

    void rotateCamera();

    void release();

    CameraConfigs.CameraState getStatus();

    CameraConfigs.CameraFacing getFacing();

    TuCameraParams cameraParams();

    TuCameraBuilder cameraBuilder();

    TuCameraOrient cameraOrient();

    TuCameraShot cameraShot();

    TuCameraFocus cameraFocus();

    TuCameraSize cameraSize();

    interface TuCameraListener {
        void onStatusChanged(CameraConfigs.CameraState status, TuCamera camera);
    }
}
