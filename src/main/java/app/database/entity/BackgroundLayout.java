package app.database.entity;

/**
 * Field holder. visible starts false and the offsets at zero until assigned.
 */
public final class BackgroundLayout extends LayoutItem {
    public boolean visible;
    public boolean locked7;
    public int kind;
    public int sortOrder;
    public int offsetX = 0;
    public int offsetY = 0;

    public BackgroundLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
