package db;

import app.function.Supplier;

import com.fenvaro.tucamera.views.record.RecordView;

/**
 * Posted by CameraActivity for feature mode 3: opens the record view's beauty panel.
 */
public final class InvokeRecordViewBAction implements Supplier {
    public final RecordView view;

    public InvokeRecordViewBAction(RecordView view) {
        this.view = view;
    }

    @Override
    public final Object invoke() {
        view.toggleBeautyPanel();
        return null;
    }
}
