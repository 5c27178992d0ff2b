/*
 * LayoutItem subclass adding pay, hot, poster type and position fields; progress and downloadState
 * start at 0.
 */
package app.database.entity;

public final class BackgroundLayout extends LayoutItem {
    public boolean needPay;
    public boolean isHot;
    public int posterType;
    public int position;
    public int progress = 0;
    public int downloadState = 0;

    public BackgroundLayout(long id, String name, String path) {
        super(id, name, path);
    }
}
