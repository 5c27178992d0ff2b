package app.database.entity;

/**
 * Unlike the other layout classes this one is not final, so it can be subclassed.
 */
public class GroupLayout extends LayoutItem {
    public int kind;
    public boolean looping;
    public long startTime;
    public long endTime;
    public long duration;

    public GroupLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
