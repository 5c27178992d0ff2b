package app.sticker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the splicing picker row: the splicing layouts made for a number of photos, whose
 * group is "splicingCollage" + imageSize.
 */
public final class SplicingCatalog {
    /** Photo counts the splicing groups are made for. */
    private static final int MIN_IMAGES = 2;
    private static final int MAX_IMAGES = 9;

    public final int type;
    public final int imageSize;
    public final String title;

    public SplicingCatalog(int type, int imageSize, String title) {
        this.type = type;
        this.imageSize = imageSize;
        this.title = title;
    }

    /** The picker's entries in row order, one per photo count. */
    public static List<SplicingCatalog> getItems() {
        List<SplicingCatalog> items = new ArrayList<>();
        for (int size = MIN_IMAGES; size <= MAX_IMAGES; size++) {
            items.add(new SplicingCatalog(2, size, String.valueOf(size)));
        }
        return items;
    }

    /** The same entries as getItems, which the picker's positions index. */
    public static List<SplicingCatalog> getAll() {
        return getItems();
    }
}
