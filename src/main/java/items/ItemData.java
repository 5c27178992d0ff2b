package items;

import adapter.AdapterItem;
import model.ListItem;

/**
 * One item of the camera's sticker panel pages (a sticker group cell).
 */
public interface ItemData extends ListItem, AdapterItem {
}
