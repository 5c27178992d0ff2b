/*
 * LayoutItem subclass adding poster type, position, colour, English name, store image and pay
 * flag; nothing is initialised.
 */
package app.database.entity;

public final class CollageLayout extends LayoutItem {
    public int posterType;
    public int position;
    public String bgColor;
    public String enName;
    public String storeImg;
    public boolean needPay;

    public CollageLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
