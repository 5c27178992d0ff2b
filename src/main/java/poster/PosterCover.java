package poster;

import app.database.entity.LayoutItem;

/**
 * A poster in the poster panel's list: its layout, the cover image (path, or relativePath on the
 * download server) and the material entry it comes from. type is the entry's posterType; 0 and 2
 * are on the device.
 */
public final class PosterCover {
    public String path;
    public String relativePath;
    public String source;
    public PosterLayout layout;
    public LayoutItem item;
    public int type;
}
