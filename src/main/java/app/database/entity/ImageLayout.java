/*
 * LayoutItem subclass holding English name, colour, cutoutBackgroundType, position, store image
 * and pay flag, all at defaults.
 */
package app.database.entity;

public final class ImageLayout extends LayoutItem {
    public String enName;
    public String bgColor;
    public int cutoutBackgroundType;
    public int position;
    public String storeImg;
    public boolean needPay;

    public ImageLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
