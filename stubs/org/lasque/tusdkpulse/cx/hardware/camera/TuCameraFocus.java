// Stand-in for the TuSDK camera SDK's camera focus (the SDK is not served here): keeps the point
// (0..1 of the preview) and, with no lens to move, ends each focus at once in success.
package org.lasque.tusdkpulse.cx.hardware.camera;

import android.graphics.PointF;

public class TuCameraFocus {
    private PointF focusPoint = new PointF(0.5f, 0.5f);

    public void setFocus(PointF point, TuCameraFocusListener listener) {
        if (point != null) {
            focusPoint = new PointF(point.x, point.y);
        }
        if (listener != null) {
            listener.onFocusStart();
            listener.onFocusEnd(true);
        }
    }

    public PointF getFocusPoint() {
        return new PointF(focusPoint.x, focusPoint.y);
    }

    public interface TuCameraFocusListener {
        void onFocusStart();

        void onFocusEnd(boolean succeed);
    }
}
