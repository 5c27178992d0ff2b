package db;

import app.function.Supplier;

import com.fenvaro.tucamera.views.record.RecordView;

/**
 * Posted by CameraActivity for feature mode 1: opens the record view's filter bar.
 */
public final class InvokeRecordViewZAction implements Supplier {
    public final RecordView view;

    public InvokeRecordViewZAction(RecordView view) {
        this.view = view;
    }

    @Override
    public final Object invoke() {
        view.toggleRecordSubMenu();
        return null;
    }
}
