package app.database.entity;

/**
 * Field holder. videoUrl stays null and the size 0 until assigned.
 */
public final class VideoLayout extends LayoutItem {
    public String label;
    public String tag;
    public int width;
    public int height;
    public String videoUrl;
    public boolean selected;

    public VideoLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
