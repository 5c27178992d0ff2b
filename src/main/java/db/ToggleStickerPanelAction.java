package db;

import com.fenvaro.tucamera.views.record.RecordView;

import kotlin.jvm.functions.Function0;

/**
 * Function0 wrapper that toggles the sticker panel on its RecordView and always returns null.
 */
public final class ToggleStickerPanelAction implements Function0 {
    public final RecordView view;

    public ToggleStickerPanelAction(RecordView view) {
        this.view = view;
    }

    @Override
    public final Object invoke() {
        RecordView recordView = view;
        final int i = RecordView.DEFAULT_STATE;
        recordView.toggleStickerPanel();
        return null;
    }
}
