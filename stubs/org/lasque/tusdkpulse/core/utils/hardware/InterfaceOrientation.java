// Stand-in for the TuSDK camera SDK's InterfaceOrientation (the SDK is not served here): the
// device's orientation in quarter turns, clockwise from portrait.
package org.lasque.tusdkpulse.core.utils.hardware;

public enum InterfaceOrientation {
    Portrait(0),
    LandscapeRight(90),
    PortraitUpsideDown(180),
    LandscapeLeft(270);

    private final int degree;

    InterfaceOrientation(int degree) {
        this.degree = degree;
    }

    public int getDegree() {
        return degree;
    }

    /** The orientation nearest to an angle in degrees (any value; wrapped into 0..359). */
    public static InterfaceOrientation fromDegree(int degree) {
        int snapped = ((((degree % 360) + 360) % 360 + 45) / 90 * 90) % 360;
        for (InterfaceOrientation orientation : values()) {
            if (orientation.degree == snapped) {
                return orientation;
            }
        }
        return Portrait;
    }
}
