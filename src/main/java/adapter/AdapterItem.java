package adapter;

/**
 * An item of the camera's sticker lists as the record view hands it to its actions; the sticker
 * cells are sticker.StickerItem.
 */
public interface AdapterItem {
}
