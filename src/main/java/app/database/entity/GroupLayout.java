/*
 * Non-final LayoutItem subclass holding type, SVG flag and long position, last click time and
 * click count.
 */
package app.database.entity;

public class GroupLayout extends LayoutItem {
    public int type;
    public boolean isSvg;
    public long position;
    public long lastClickTime;
    public long clickCount;

    public GroupLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
