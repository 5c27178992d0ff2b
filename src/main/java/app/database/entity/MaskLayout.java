package app.database.entity;

/**
 * Field holder. Offsets and sortOrder start at zero and visible at false.
 */
public final class MaskLayout extends LayoutItem {
    public boolean visible;
    public int sortOrder;
    public int kind;
    public boolean locked5;
    public int offsetX = 0;
    public int offsetY = 0;

    public MaskLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
