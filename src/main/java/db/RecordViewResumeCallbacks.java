package db;

import com.fenvaro.tucamera.views.record.RecordView;

import promotion.PromotionConfig;

/**
 * Completing (after the ad, or at once without one) hides the preview, passes the previewed bitmap to savePhotoAsync and resumes the
 * camera preview. Cancelling does nothing.
 */
public final class RecordViewResumeCallbacks implements PromotionConfig {
    public final RecordView view;

    public RecordViewResumeCallbacks(RecordView view_ref) {
        this.view = view_ref;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onComplete() {

        // hide preview
        view.setPreviewVisible(false);
        view.savePhotoAsync(view.previewBitmap);

        // restart preview
        view.tuCamera.resumePreview();

    }

}
