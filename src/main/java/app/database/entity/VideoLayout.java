/*
 * LayoutItem subclass holding English name, colour, freeType, position, store image and pay flag.
 */
package app.database.entity;

public final class VideoLayout extends LayoutItem {
    public String enName;
    public String bgColor;
    public int freeType;
    public int position;
    public String storeImg;
    public boolean needPay;

    public VideoLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
