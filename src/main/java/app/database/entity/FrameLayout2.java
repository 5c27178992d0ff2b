/*
 * LayoutItem subclass adding mosaic type, height thumb, position, pay and hot fields; progress and
 * downloadState start at 0 and mosaicId at -1.
 */
package app.database.entity;

public final class FrameLayout2 extends LayoutItem {
    public boolean needPay;
    public int mosaicType;
    public int position;
    public boolean isHot;
    public String mosaicHeightThumb;
    public int progress = 0;
    public int downloadState = 0;
    public int mosaicId = -1;

    public FrameLayout2(long id, String name, String path) {
        super(id, name, path);
    }
}
