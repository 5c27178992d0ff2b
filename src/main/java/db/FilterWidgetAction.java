/*
 * Rebuilds the filter panel, then animates the sticker panel in, passing a
 * SelectSceneCategoryAction built from the view and the stored index as the step run when the
 * animation ends.
 */
package db;

import app.function.Supplier;

import com.fenvaro.tucamera.views.record.RecordView;

public final class FilterWidgetAction implements Supplier {
    public final int index;
    public final RecordView view;

    @Override
    public final Object invoke() {
        view.initFilterPanel();
        view.animateBottomPanel(view.stickerPanel, new SelectSceneCategoryAction(view, this.index));
        return null;
    }

    public FilterWidgetAction(RecordView view, int i) {
        this.view = view;
        this.index = i;
    }
}
