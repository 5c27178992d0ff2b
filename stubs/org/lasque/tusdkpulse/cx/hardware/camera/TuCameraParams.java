// Stand-in for the TuSDK camera SDK's camera parameters (the SDK is not served here): the settings,
// kept as set. The back camera has a flash, the front one none; exposure compensation is -12..12.
package org.lasque.tusdkpulse.cx.hardware.camera;

import org.lasque.tusdkpulse.core.utils.hardware.CameraConfigs;

public class TuCameraParams {
    private final TuCamera camera;
    private CameraConfigs.CameraAntibanding antibanding;
    private CameraConfigs.CameraWhiteBalance whiteBalance;
    private CameraConfigs.CameraFlash flashMode = CameraConfigs.CameraFlash.Off;
    private int exposureCompensation;

    public TuCameraParams(TuCamera camera) {
        this.camera = camera;
    }

    public void setAntibandingMode(CameraConfigs.CameraAntibanding mode) {
        antibanding = mode;
    }

    public CameraConfigs.CameraAntibanding getAntibandingMode() {
        return antibanding;
    }

    public void setWhiteBalance(CameraConfigs.CameraWhiteBalance mode) {
        whiteBalance = mode;
    }

    public CameraConfigs.CameraWhiteBalance getWhiteBalance() {
        return whiteBalance;
    }

    public boolean canSupportFlash() {
        return camera.getFacing() == CameraConfigs.CameraFacing.Back;
    }

    public void setFlashMode(CameraConfigs.CameraFlash mode) {
        flashMode = mode;
    }

    public CameraConfigs.CameraFlash getFlashMode() {
        return flashMode;
    }

    public int getMaxExposureCompensation() {
        return 12;
    }

    public int getMinExposureCompensation() {
        return -12;
    }

    /** Kept within min..max. */
    public void setExposureCompensation(int value) {
        exposureCompensation = Math.max(getMinExposureCompensation(), Math.min(getMaxExposureCompensation(), value));
    }

    public int getExposureCompensation() {
        return exposureCompensation;
    }
}
