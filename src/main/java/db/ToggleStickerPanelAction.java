package db;

import com.fenvaro.tucamera.views.record.RecordView;

import app.function.Supplier;
import kotlin.jvm.functions.Function0;

/**
 * Toggles the sticker panel on its RecordView and always returns null; CameraActivity posts it for
 * feature mode 2.
 */
public final class ToggleStickerPanelAction implements Function0, Supplier {
    public final RecordView view;

    public ToggleStickerPanelAction(RecordView view) {
        this.view = view;
    }

    @Override
    public final Object invoke() {
        view.toggleStickerPanel();
        return null;
    }
}
