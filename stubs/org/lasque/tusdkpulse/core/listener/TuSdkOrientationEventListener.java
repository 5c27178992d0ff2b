// Stand-in for the TuSDK camera SDK's orientation listener (the SDK is not served here): Android's
// OrientationEventListener, which tells its delegate each time the device turns to another
// quarter (InterfaceOrientation).
package org.lasque.tusdkpulse.core.listener;

import android.content.Context;
import android.os.Handler;
import android.view.OrientationEventListener;

import org.lasque.tusdkpulse.core.utils.hardware.InterfaceOrientation;

public class TuSdkOrientationEventListener extends OrientationEventListener {
    private LorviNiaOrientationDelegate delegate;
    private Handler handler;
    private InterfaceOrientation orientation = InterfaceOrientation.Portrait;

    public TuSdkOrientationEventListener(Context context) {
        super(context);
    }

    /** The delegate is told on the handler's thread, or on the sensor's when handler is null. */
    public void setDelegate(LorviNiaOrientationDelegate delegate, Handler handler) {
        this.delegate = delegate;
        this.handler = handler;
    }

    public InterfaceOrientation getOrientation() {
        return orientation;
    }

    @Override
    public void onOrientationChanged(int degree) {
        if (degree == ORIENTATION_UNKNOWN) {
            return;
        }
        InterfaceOrientation next = InterfaceOrientation.fromDegree(degree);
        if (next == orientation) {
            return;
        }
        orientation = next;
        final LorviNiaOrientationDelegate target = delegate;
        if (target == null) {
            return;
        }
        if (handler != null) {
            handler.post(() -> target.onOrientationChanged(next));
        } else {
            target.onOrientationChanged(next);
        }
    }

    public interface LorviNiaOrientationDelegate {
        void onOrientationChanged(InterfaceOrientation orientation);
    }
}
