/*
 * Animation-end callback that marks new stickers as seen and selects the scene sticker category by
 * its localized name. When an item index was given, it also scrolls the sticker pages to that
 * item.
 */
package db;

import com.fenvaro.tucamera.R;
import com.fenvaro.tucamera.views.record.RecordView;

public final class SelectSceneCategoryAction implements RecordView.AnimationEndCallback {
    public final RecordView view;
    public final int index;

    public SelectSceneCategoryAction(RecordView view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public final void onAnimationEnd() {
        RecordView view_ref = view;
        int categoryIndex = index;
        view_ref.newStickerSeen = true;

        int sceneIndex = view_ref.selectCategory(view_ref.getContext().getResources().getString(R.string.sticker_category_scene));
        // An index of -1 means no item was requested, so the category is still selected but no
        // scroll happens.
        if (categoryIndex != -1) {
            view_ref.stickerPageAdapter.scrollToItem(sceneIndex, categoryIndex, false);
        }
    }

}
