package app.database.entity;

/**
 * Field holder. The offsets start at zero; every other field starts null, false or 0.
 */
public final class TextLayout extends LayoutItem {
    public String fontName;
    public int lineSpacing;
    public int fontSize;
    public String text;
    public int offsetX = 0;
    public int offsetY = 0;
    public int kind;
    public boolean locked2;
    public boolean visible;
    public int sortOrder;

    public TextLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
