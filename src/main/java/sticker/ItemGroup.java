package sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * One group (a tab) of the camera's sticker panel: its items, kept as the very list given. The
 * camera's sticker panel and StickerPropsFragment keep that list as an ArrayList and refill it
 * in place; the builders (StickerCategory's callers) hand mutable lists, which are ArrayLists.
 */
public class ItemGroup<T> {
    public final ArrayList<T> items;

    public ItemGroup(List<T> list) {
        this.items = (ArrayList<T>) list;
    }
}
