/*
 * Runs when the sticker panel animation ends. It marks new stickers as seen and selects the
 * category named by the pet string resource. Unless the stored index is -1, it scrolls the sticker
 * pager to that index within the selected category.
 */
package db;

import com.fenvaro.tucamera.R;
import com.fenvaro.tucamera.views.record.RecordView;

public final class NewPetStickerCategoryCallback implements RecordView.AnimationEndCallback {
    public final int categoryIndex;
    public final RecordView view;

    @Override
    public final void onAnimationEnd() {
        view.newStickerSeen = true;
        // selectCategory returns the category position, which is used as the first argument to
        // scrollToItem below.
        int position = view.selectCategory(view.getContext().getResources().getString(R.string.sticker_category_pet));
        int i = this.categoryIndex;
        // -1 means no sticker to select
        if (i != -1) {
            view.stickerPageAdapter.scrollToItem(position, i, false);
        }
    }

    public NewPetStickerCategoryCallback(RecordView view, int i) {
        this.view = view;
        this.categoryIndex = i;
    }
}
