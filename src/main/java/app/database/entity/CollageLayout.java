package app.database.entity;

/**
 * Field holder. collageUrl stays null and the size 0 until assigned.
 */
public final class CollageLayout extends LayoutItem {
    public int width;
    public int height;
    public String tag;
    public String label;
    public String collageUrl;
    public boolean selected;

    public CollageLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
