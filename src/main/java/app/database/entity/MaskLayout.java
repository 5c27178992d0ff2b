/*
 * LayoutItem subclass adding pay, position, freeType and hot fields; progress and downloadState
 * start at 0.
 */
package app.database.entity;

public final class MaskLayout extends LayoutItem {
    public boolean needPay;
    public int position;
    public int freeType;
    public boolean isHot;
    public int progress = 0;
    public int downloadState = 0;

    public MaskLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
