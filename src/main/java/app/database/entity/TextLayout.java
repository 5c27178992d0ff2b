/*
 * LayoutItem subclass adding a high thumb, width, height, cutout group and background type, and
 * hot, pay and position fields; progress and downloadState start at 0.
 */
package app.database.entity;

public final class TextLayout extends LayoutItem {
    public String thumbHigh;
    public int height;
    public int width;
    public String cutoutGroupName;
    public int progress = 0;
    public int downloadState = 0;
    public int cutoutBackgroundType;
    public boolean isHot;
    public boolean needPay;
    public int position;

    public TextLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
