package app.database.entity;

/**
 * Field holder. gifUrl stays null and the size 0 until assigned.
 */
public final class GifLayout extends LayoutItem {
    public int height;
    public String tag;
    public String label;
    public int width;
    public String gifUrl;
    public boolean selected;

    public GifLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
