/*
 * Camera focus listener that mirrors focus state into the touch view. Focus start passes true to
 * setFocusing, and focus end passes false.
 */
package db;

import com.fenvaro.tucamera.views.record.LorviNiaVideoFocusTouchViewBase;

import org.lasque.tusdkpulse.cx.hardware.camera.TuCameraFocus;

public final class LorviNiaFocusListener implements TuCameraFocus.TuCameraFocusListener {
    public final LorviNiaVideoFocusTouchViewBase focusView;

    public LorviNiaFocusListener(LorviNiaVideoFocusTouchViewBase videoFocus) {
        this.focusView = videoFocus;
    }

    /**
     * The succeed flag is ignored, so a failed focus clears the focusing state just as a
     * successful one does.
     */
    @Override
    public final void onFocusEnd(boolean succeed) {
        LorviNiaVideoFocusTouchViewBase.setFocusing(focusView, false);
    }

    @Override
    public final void onFocusStart() {
        LorviNiaVideoFocusTouchViewBase.setFocusing(focusView, true);
    }
}
