package db;

import app.function.Supplier;

import com.fenvaro.tucamera.views.record.RecordView;

/**
 * Posted a second after the camera has started: from then on the record view counts the camera as
 * ready (CameraActivity clears the flag when it builds the screen).
 */
public final class CameraStartedAction implements Supplier {
    public final RecordView view;

    public CameraStartedAction(RecordView view) {
        this.view = view;
    }

    @Override
    public final Object invoke() {
        view.isCameraReady = true;
        return null;
    }
}
