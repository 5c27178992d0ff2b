/*
 * LayoutItem subclass holding pay and hot flags, position, download progress and a large set of
 * cutout settings: geometry (x, y, width, height, scale, rotate), stroke colour and position,
 * filter, and cover, thumb and background names with remote and local paths. Only progress and
 * downloadState are initialised, both to 0. Every other field relies on Java defaults, so strings
 * stay null, ints 0 and booleans false until a caller sets them.
 */
package app.database.entity;

public final class StickerLayout extends LayoutItem {
    public boolean needPay;
    public boolean isHot;
    public int cutoutStencilType;
    public int position;
    public String cutoutGroupName;
    public String cutoutThumbPath;
    public String cutoutCoverPath;
    public int progress = 0;
    public int downloadState = 0;
    public String cutoutThumbHigh;
    public int cutoutX;
    public int cutoutHeight;
    public int cutoutY;
    public String cutoutBackgroundPath;
    public boolean isCutoutTransparent;
    public String cutoutBackgroundColor;
    public String cutoutFilterName;
    public int cutoutWidth;
    public int cutoutStrokePosition;
    public String cutoutCoverLocalPath;
    public String cutoutCoverName;
    public String cutoutBackgroundName;
    public String cutoutThumbName;
    public String cutoutThumbLocalPath;
    public String cutoutStrokeColor;
    public int cutoutStrokeColorPosition;
    public boolean isCutoutCenter;
    public String cutoutBackgroundLocalPath;
    public int cutoutRotate;
    public boolean isCutoutShow;
    public boolean isBackgroundColor;
    public int cutoutScale;

    public StickerLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
