package db;

import com.fenvaro.tucamera.views.record.RecordView;

import app.function.Supplier;
import kotlin.jvm.functions.Function0;

/**
 * Toggles the record sub-menu on its RecordView and always returns null; CameraActivity posts it for
 * feature mode 1.
 */
public final class ToggleRecordSubMenuAction implements Function0, Supplier {
    public final RecordView view;

    public ToggleRecordSubMenuAction(RecordView view) {
        this.view = view;
    }

    @Override
    public final Object invoke() {
        view.toggleRecordSubMenu();
        return null;
    }
}
