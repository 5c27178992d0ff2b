/*
 * LayoutItem subclass adding font name and type, shop and list positions, and pay and hot flags;
 * progress and downloadState start at 0.
 */
package app.database.entity;

public final class ShapeLayout extends LayoutItem {
    public String fontName;
    public int shopPosition;
    public boolean needPay;
    public int fontType;
    public int position;
    public int progress = 0;
    public int downloadState = 0;
    public boolean isHot;

    public ShapeLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
