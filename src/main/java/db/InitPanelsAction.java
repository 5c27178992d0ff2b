/*
 * Zero-argument callback that first builds the beauty panel of the runnable's RecordView, then
 * tells its sticker list that it is shown, and returns null.
 */
package db;

import com.fenvaro.tucamera.views.record.RecordView;

import kotlin.jvm.functions.Function0;

public final class InitPanelsAction implements Function0 {
    public final RecordView.PanelInitRunnable runnable;

    public InitPanelsAction(RecordView.PanelInitRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final Object invoke() {
        RecordView.PanelInitRunnable runnable_ref = runnable;
        RecordView recordView = runnable_ref.recordView;
        recordView.initBeautyPanel();
        runnable_ref.recordView.stickerRecycleView.onShow();
        return null;
    }
}
