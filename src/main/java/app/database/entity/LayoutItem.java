/*
 * Abstract base shared by the layout entities here, holding id, download, path, group, thumbnail
 * and version fields.
 */
package app.database.entity;

public abstract class LayoutItem {
    public String downloadPath;
    public boolean downloaded;
    public String fileName;
    public String localPath;
    public String groupName;
    public String thumbPath;
    public String versionCode;
    public long id;
    public String downloadType;

    /**
     * Stores name in downloadType and path in fileName; every other field keeps its Java default
     * until set directly.
     */
    public LayoutItem(long id, String name, String path) {
        this.id = id;
        this.downloadType = name;
        this.fileName = path;
    }
}
