/*
 * LayoutItem subclass holding English name, colour, cutoutStencilType, position, store image and
 * pay flag.
 */
package app.database.entity;

public final class PhotoLayout extends LayoutItem {
    public String enName;
    public String bgColor;
    public int cutoutStencilType;
    public int position;
    public String storeImg;
    public boolean needPay;

    public PhotoLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
