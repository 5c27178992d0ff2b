// Stand-in for the TuSDK camera SDK's camera shot (the SDK is not served here): the listener that
// receives a shot, and whether the shutter sound is off.
package org.lasque.tusdkpulse.cx.hardware.camera;

import org.lasque.tusdkpulse.core.TuSdkResult;

public class TuCameraShot {
    private TuCameraShotListener shotListener;
    private boolean disableCaptureSound;

    public void setShotListener(TuCameraShotListener listener) {
        shotListener = listener;
    }

    public TuCameraShotListener getShotListener() {
        return shotListener;
    }

    public void setDisableCaptureSound(boolean disable) {
        disableCaptureSound = disable;
    }

    public boolean isDisableCaptureSound() {
        return disableCaptureSound;
    }

    public abstract static class TuCameraShotListener {
        /** The shot: its bitmap in result.image, its EXIF tags in result.metadata. */
        public abstract void onCameraShotBitmap(TuSdkResult result);

        public abstract void onCameraShotFailed(TuSdkResult result);
    }
}
