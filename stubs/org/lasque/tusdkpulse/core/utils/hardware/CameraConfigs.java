// Stand-in for the TuSDK camera SDK's CameraConfigs (the SDK is not served here): the camera's
// states and the settings that the app passes to it.
package org.lasque.tusdkpulse.core.utils.hardware;

public final class CameraConfigs {
    private CameraConfigs() {
    }

    /** The camera's state, in the order it goes through them: START (opened), START_PREVIEW, STOP. */
    public enum CameraState {
        START,
        START_PREVIEW,
        STOP
    }

    /** Flash modes; the app stores a mode by its ordinal. */
    public enum CameraFlash {
        Off,
        On,
        Auto,
        Always,
        Torch
    }

    public enum CameraFacing {
        Back,
        Front
    }

    public enum CameraAntibanding {
        Auto
    }

    public enum CameraWhiteBalance {
        Auto
    }
}
