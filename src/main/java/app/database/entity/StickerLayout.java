package app.database.entity;

/**
 * Field holder with no behaviour; construction sets only id, name and path. The offsets start at
 * zero and every other field at null, false or 0.
 */
public final class StickerLayout extends LayoutItem {
    public boolean visible;
    public boolean locked3;
    public int kind;
    public int sortOrder;
    public String text;
    public String fontName;
    public String stickerPath;
    public int offsetX = 0;
    public int offsetY = 0;
    public String stickerName;
    public int stickerWidth;
    public int rotation;
    public int stickerHeight;
    public String stickerTag;
    public boolean flipped;
    public String blendMode;
    public String filter;
    /**
     * Opacity starts at 0 unless assigned.
     */
    public int opacity;
    public int shadow;
    public String animation;
    public String animationPath;
    public String maskName;
    public String maskPath;
    public String borderName;
    public String borderColor;
    public int borderWidth;
    public boolean hidden;
    public String animationTag;
    public int cornerRadius;
    public boolean shaded;
    public boolean mirrored;
    public int zIndex;

    public StickerLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
