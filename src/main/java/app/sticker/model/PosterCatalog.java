package app.sticker.model;

import com.fenvaro.lib.photos.stickershop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the poster picker row: the hot list (type 1) or the posters made for a number of
 * photos (type 2), whose group is "posterCollage" + imageSize.
 */
public final class PosterCatalog {
    /** Photo counts the poster groups are made for. */
    private static final int MAX_IMAGES = 9;

    public final int type;
    public final int imageSize;
    /** The shown title; null for an entry titled by defaultTitle. */
    public final String title;
    /** String resource shown when title is null. */
    public final int defaultTitle;

    public PosterCatalog(int type, int imageSize, String title, int defaultTitle) {
        this.type = type;
        this.imageSize = imageSize;
        this.title = title;
        this.defaultTitle = defaultTitle;
    }

    /** The picker's entries in row order: the hot list, then one per photo count. */
    public static List<PosterCatalog> getItems() {
        List<PosterCatalog> items = new ArrayList<>();
        items.add(new PosterCatalog(1, 0, null, R.string.sticker_shop_hot));
        for (int size = 1; size <= MAX_IMAGES; size++) {
            items.add(new PosterCatalog(2, size, String.valueOf(size), 0));
        }
        return items;
    }

    /** The same entries as getItems, which the picker's positions index. */
    public static List<PosterCatalog> getAll() {
        return getItems();
    }
}
