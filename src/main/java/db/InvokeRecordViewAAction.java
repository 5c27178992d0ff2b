package db;

import app.function.Supplier;

import com.fenvaro.tucamera.views.record.RecordView;

/**
 * Posted by CameraActivity for feature mode 2: opens the record view's sticker panel.
 */
public final class InvokeRecordViewAAction implements Supplier {
    public final RecordView view;

    public InvokeRecordViewAAction(RecordView view) {
        this.view = view;
    }

    @Override
    public final Object invoke() {
        view.toggleStickerPanel();
        return null;
    }
}
