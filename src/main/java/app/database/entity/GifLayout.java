/*
 * LayoutItem subclass holding position, colour, English name, mosaic type, store image and pay
 * flag, all left at Java defaults.
 */
package app.database.entity;

public final class GifLayout extends LayoutItem {
    public int position;
    public String bgColor;
    public String enName;
    public int mosaicType;
    public String storeImg;
    public boolean needPay;

    public GifLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
