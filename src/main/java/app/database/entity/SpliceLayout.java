/*
 * LayoutItem subclass carrying shop and long positions, download time, names, colour, pay flag,
 * type and model, store and display images; stickerSize and spliceEnabled are explicitly 0 and
 * false.
 */
package app.database.entity;

public final class SpliceLayout extends LayoutItem {
    public int shopPosition;
    public String enName;
    public String bgColor;
    public long position;
    public long downloadTime;
    public boolean needPay;
    public String modelImg;
    public String storeImg;
    public int type;
    public String displayImg;
    public int stickerSize = 0;
    public boolean spliceEnabled = false;

    public SpliceLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
