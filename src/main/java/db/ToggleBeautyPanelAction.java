package db;

import com.fenvaro.tucamera.views.record.RecordView;

import kotlin.jvm.functions.Function0;

/**
 * Function0 wrapper that toggles the beauty panel on its RecordView and always returns null.
 */
public final class ToggleBeautyPanelAction implements Function0 {
    public final RecordView view;

    public ToggleBeautyPanelAction(RecordView view) {
        this.view = view;
    }

    @Override
    public final Object invoke() {
        RecordView recordView = view;
        final int i = RecordView.DEFAULT_STATE;
        recordView.toggleBeautyPanel();
        return null;
    }
}
