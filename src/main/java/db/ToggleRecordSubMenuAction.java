package db;

import com.fenvaro.tucamera.views.record.RecordView;

import kotlin.jvm.functions.Function0;

/**
 * Function0 wrapper that toggles the record sub-menu on its RecordView and always returns null.
 */
public final class ToggleRecordSubMenuAction implements Function0 {
    public final RecordView view;

    public ToggleRecordSubMenuAction(RecordView view) {
        this.view = view;
    }

    @Override
    public final Object invoke() {
        RecordView recordView = view;
        final int i = RecordView.DEFAULT_STATE;
        recordView.toggleRecordSubMenu();
        return null;
    }
}
