/*
 * LayoutItem subclass holding colour, splicingType, position, store image, pay flag and English
 * name.
 */
package app.database.entity;

public final class LogoLayout extends LayoutItem {
    public String bgColor;
    public int splicingType;
    public int position;
    public String storeImg;
    public boolean needPay;
    public String enName;

    public LogoLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
