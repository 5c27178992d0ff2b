/*
 * LayoutItem subclass adding pay, hot and SVG flags, position and splicingType; progress and
 * downloadState start at 0.
 */
package app.database.entity;

public final class WatermarkLayout extends LayoutItem {
    public boolean needPay;
    public boolean isHot;
    public boolean isSvg;
    public int position;
    public int progress = 0;
    public int downloadState = 0;
    public int splicingType;

    public WatermarkLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
