package editor.model;

import app.database.entity.LayoutItem;

import splicing.SplicingLayout;

/**
 * A splicing layout in the splicing cover panel's list: its name, the layout, and the material
 * entry whose local file is the cover image.
 */
public final class SplicingCover {
    public String name;
    public SplicingLayout layout;
    /** The layout's thumbnail (SplicingLayout.getSource()). */
    public String source;
    public LayoutItem item;
}
