package app.sticker.model;

/**
 * One cell of the custom sticker page: a saved sticker image (path), or the add button (iconRes).
 */
public final class CustomStickerItem {
    public String path;
    public int iconRes;
    public boolean selected;
}
