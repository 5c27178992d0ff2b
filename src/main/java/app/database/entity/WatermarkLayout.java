package app.database.entity;

/**
 * Field holder. visible and enabledFlag start false and the offsets at zero.
 */
public final class WatermarkLayout extends LayoutItem {
    public boolean visible;
    public boolean locked8;
    public boolean enabledFlag;
    public int sortOrder;
    public int offsetX = 0;
    public int offsetY = 0;
    public int kind;

    public WatermarkLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
