package background;

import java.util.List;

/**
 * One row of the editor's BackgroundGroup table: a group of backgrounds with its name and icon.
 */
public final class CollageBackgroundHead {
    public int id;
    public String name;
    public String icon;
    /**
     * The group's backgrounds as the list that brings the group gives them; not a column, they go
     * in their own table.
     */
    public List<CollageBackground> items;

    public CollageBackgroundHead(int id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }
}
