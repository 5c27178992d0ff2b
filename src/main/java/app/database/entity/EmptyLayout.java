/*
 * LayoutItem with id 0 and null downloadType and fileName, constructible only from within this
 * package.
 */
package app.database.entity;

public final class EmptyLayout extends LayoutItem {

    protected EmptyLayout() {
        super(0, null, null);
    }
}
