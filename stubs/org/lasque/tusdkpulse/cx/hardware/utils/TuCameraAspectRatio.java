// Stand-in for the TuSDK camera SDK's TuCameraAspectRatio (the SDK is not served here): a width to
// height ratio x:y in lowest terms.
package org.lasque.tusdkpulse.cx.hardware.utils;

public final class TuCameraAspectRatio {
    public final int x;
    public final int y;

    private TuCameraAspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** The ratio of width to height, reduced (1080 by 1920 gives 9:16). */
    public static TuCameraAspectRatio of(int width, int height) {
        int a = Math.abs(width);
        int b = Math.abs(height);
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        int gcd = a == 0 ? 1 : a;
        return new TuCameraAspectRatio(width / gcd, height / gcd);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TuCameraAspectRatio && ((TuCameraAspectRatio) o).x == x && ((TuCameraAspectRatio) o).y == y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }
}
