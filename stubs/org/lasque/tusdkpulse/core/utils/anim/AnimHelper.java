// Stand-in for the TuSDK camera SDK's AnimHelper (the SDK is not served here): turns a control so
// that it stays upright when the device turns, by the shorter way round.
package org.lasque.tusdkpulse.core.utils.anim;

import android.view.View;

import org.lasque.tusdkpulse.core.utils.hardware.InterfaceOrientation;

public final class AnimHelper {
    private AnimHelper() {
    }

    public static void rotateAnimation(View view, InterfaceOrientation orientation, long duration) {
        if (view == null || orientation == null) {
            return;
        }
        float current = view.getRotation();
        float target = -orientation.getDegree();
        // The same angle nearest to the current one, so that the turn is never more than 180 degrees.
        float delta = ((target - current) % 360 + 540) % 360 - 180;
        view.animate().cancel();
        view.animate().rotation(current + delta).setDuration(duration).start();
    }
}
