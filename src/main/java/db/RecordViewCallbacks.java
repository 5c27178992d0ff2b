/*
 * Promotion callbacks for the record view. Cancelling does nothing, while completing discards the
 * photo currently held for preview.
 */
package db;

import com.fenvaro.tucamera.views.record.RecordView;

import promotion.PromotionConfig;

public final class RecordViewCallbacks implements PromotionConfig {
    public final RecordView view;

    public RecordViewCallbacks(RecordView view) {
        this.view = view;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onComplete() {
        RecordView view_ref = view;
        view_ref.discardPreviewPhoto();
    }

}
