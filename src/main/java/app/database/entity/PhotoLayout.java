package app.database.entity;

/**
 * Field holder. width and height stay 0 and photoUrl null until assigned.
 */
public final class PhotoLayout extends LayoutItem {
    public String label;
    public String tag;
    public int width;
    public int height;
    public String photoUrl;
    public boolean selected;

    public PhotoLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
