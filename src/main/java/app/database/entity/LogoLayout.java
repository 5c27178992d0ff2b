package app.database.entity;

/**
 * Field holder. logoUrl stays null and the size 0 until assigned.
 */
public final class LogoLayout extends LayoutItem {
    public String tag;
    public int width;
    public int height;
    public String logoUrl;
    public boolean selected;
    public String label;

    public LogoLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
