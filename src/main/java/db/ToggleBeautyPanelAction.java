package db;

import com.fenvaro.tucamera.views.record.RecordView;

import app.function.Supplier;
import kotlin.jvm.functions.Function0;

/**
 * Toggles the beauty panel on its RecordView and always returns null; CameraActivity posts it for
 * feature mode 3.
 */
public final class ToggleBeautyPanelAction implements Function0, Supplier {
    public final RecordView view;

    public ToggleBeautyPanelAction(RecordView view) {
        this.view = view;
    }

    @Override
    public final Object invoke() {
        view.toggleBeautyPanel();
        return null;
    }
}
