package app.database.entity;

public final class FrameLayout2 extends LayoutItem {
    public boolean visible;
    public int kind;
    public int sortOrder;
    public boolean locked6;
    public String frameName;
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Starts at -1 rather than 0, so an unassigned value differs from index zero.
     */
    public int cornerIndex = -1;

    public FrameLayout2(long id, String name, String path) {
        super(id, name, path);
    }
}
