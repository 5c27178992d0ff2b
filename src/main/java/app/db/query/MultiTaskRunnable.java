package app.db.query;

import app.database.dao.StickerRepository;
import app.database.dao.MaterialDaoImpl;
import app.database.entity.TextLayout;
import app.gallery.detail.BaseGalleryDetailFragment;
import com.fenvaro.photos.gallery.common.lib.widget.GalleryDetailBottomControlBar;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import editor.ui.EditorCutoutBackgroundFragment;

/**
 * Runnable that runs one of several posted actions, chosen by {@link #id}, on {@link #target}
 * with {@link #argument}.
 */
public final class MultiTaskRunnable implements Runnable {
    /**
     * Ids other than 2 fall to the default branch, which expects a BaseGalleryDetailFragment
     * target and a MediaItem argument.
     */
    public final int id;
    public final Object target;
    public final Object argument;

    @Override
    public final void run() {
        switch (this.id) {
            case 2:
                {
                    EditorCutoutBackgroundFragment fragment = (EditorCutoutBackgroundFragment) this.target;
                    TextLayout cutoutBackground = (TextLayout) this.argument;
                    StickerRepository materialDao = fragment.materialDao;
                    // With no DAO the background is not saved and nothing is reported. Any
                    // StickerRepository other than MaterialDaoImpl would throw ClassCastException.
                    if (materialDao != null) {
                        ((MaterialDaoImpl) materialDao).updateTextLayout(cutoutBackground);
                    }
                    return;
                }
            default:
                {
                    BaseGalleryDetailFragment fragment = (BaseGalleryDetailFragment) this.target;
                    MediaItem item = (MediaItem) this.argument;
                    GalleryDetailBottomControlBar bar = fragment.getBottomControlBar();
                    // The bar takes both its recycled and private flags from this item.
                    bar.setMRecycled(item.isRecycled());
                    GalleryDetailBottomControlBar bar1 = fragment.getBottomControlBar();
                    bar1.setMPrivated(item.isCopied());
                    return;
                }
        }
    }

    /**
     * Arguments are in the order target, argument, then id.
     */
    public MultiTaskRunnable(Object target, Object argument, int id) {
        this.id = id;
        this.target = target;
        this.argument = argument;
    }
}
