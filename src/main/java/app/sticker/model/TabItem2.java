package app.sticker.model;

/**
 * One tab of the shop's pager: its title and the kind of page it opens (1 posters, 3 splicing,
 * 2 backgrounds, 4 sticker groups).
 */
public final class TabItem2 {
    public final int titleRes;
    public final int type;

    public TabItem2(int titleRes, int type) {
        this.titleRes = titleRes;
        this.type = type;
    }
}
