package background;

/**
 * One row of the editor's Background table; groupName ties it to a BackgroundGroup row's name.
 */
public final class CollageBackground {
    public int id;
    public String name;
    public String icon;
    public String highRes;
    public String groupName;
    public String type;
    public String localPath;

    public CollageBackground(int id, String name, String icon, String highRes, String groupName,
                             String type, String localPath) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.highRes = highRes;
        this.groupName = groupName;
        this.type = type;
        this.localPath = localPath;
    }
}
