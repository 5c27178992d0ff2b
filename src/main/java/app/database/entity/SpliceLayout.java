package app.database.entity;

/**
 * Here kind is a String, unlike the int kind elsewhere. spliceCount and spliceEnabled start at 0
 * and false, the same as Java defaults.
 */
public final class SpliceLayout extends LayoutItem {
    public int height;
    public String label;
    public String tag;
    public long startTime;
    public long endTime;
    public boolean selected;
    public String splicePath;
    public String kind;
    public int width;
    public String spliceName;
    public int spliceCount = 0;
    public boolean spliceEnabled = false;

    public SpliceLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
