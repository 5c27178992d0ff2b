package background;

/**
 * One row of the editor's BackgroundGroup table: a group of backgrounds with its name and icon.
 */
public final class CollageBackgroundHead {
    public int id;
    public String name;
    public String icon;

    public CollageBackgroundHead(int id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }
}
