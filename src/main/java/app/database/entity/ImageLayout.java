package app.database.entity;

/**
 * Field holder. Construction sets only the inherited id, name and path.
 */
public final class ImageLayout extends LayoutItem {
    public String label;
    public String tag;
    public int width;
    public int height;
    public String imageUrl;
    public boolean selected;

    public ImageLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
