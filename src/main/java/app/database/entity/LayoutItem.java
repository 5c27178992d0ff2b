package app.database.entity;

/**
 * Only id, name and path are set on construction; every other field stays null or false until
 * assigned.
 */
public abstract class LayoutItem {
    public String category;
    public boolean locked;
    public String path;
    public String thumbnail;
    public String preview;
    public String source;
    public String extra;
    public long id;
    public String name;

    /**
     * The subclasses pass these three values straight through; none of them sets anything else on
     * construction.
     */
    public LayoutItem(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }
}
