package app.database.entity;

/**
 * Field holder. color is null and strokeWidth 0 until assigned; the offsets start at zero.
 */
public final class ShapeLayout extends LayoutItem {
    public String color;
    public int strokeWidth;
    public boolean visible;
    public int kind;
    public int sortOrder;
    public int offsetX = 0;
    public int offsetY = 0;
    public boolean locked4;

    public ShapeLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
