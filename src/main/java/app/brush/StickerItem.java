package app.brush;

/**
 * One sticker of the multiple-mode sticker list: its icon resource and its name.
 */
public final class StickerItem {
    public int icon;
    public String name;
}
