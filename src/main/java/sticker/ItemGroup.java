package sticker;

import java.util.List;

/**
 * One group (a tab) of the camera's sticker panel: its items, kept as the very list given.
 */
public class ItemGroup<T> {
    public final List<T> items;

    public ItemGroup(List<T> list) {
        this.items = list;
    }
}
