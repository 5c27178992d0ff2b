// Stand-in for the TuSDK camera SDK's camera orientation settings (the SDK is not served here): kept as set.
package org.lasque.tusdkpulse.cx.hardware.camera;

import org.lasque.tusdkpulse.core.utils.hardware.InterfaceOrientation;

public class TuCameraOrient {
    private InterfaceOrientation outputImageOrientation = InterfaceOrientation.Portrait;
    private boolean mirrorFrontFacing;

    public void setOutputImageOrientation(InterfaceOrientation orientation) {
        outputImageOrientation = orientation;
    }

    public InterfaceOrientation getOutputImageOrientation() {
        return outputImageOrientation;
    }

    public void setHorizontallyMirrorFrontFacingCamera(boolean mirror) {
        mirrorFrontFacing = mirror;
    }

    public boolean isHorizontallyMirrorFrontFacingCamera() {
        return mirrorFrontFacing;
    }
}
