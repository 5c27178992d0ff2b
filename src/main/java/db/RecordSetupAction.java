/*
 * Rebuilds the beauty panel, then animates it in as the bottom panel, with a BeautyPanelCallback
 * for the same view as the end step; returns null.
 */
package db;

import app.function.Supplier;
import panel.BeautyPanelCallback;

import com.fenvaro.tucamera.views.record.RecordView;

public final class RecordSetupAction implements Supplier {
    public final RecordView view;

    @Override
    public final Object invoke() {
        view.initBeautyPanel();
        view.animateBottomPanel(view.beautyPanel, new BeautyPanelCallback(view));
        return null;
    }

    public RecordSetupAction(RecordView view) {
        this.view = view;
    }
}
