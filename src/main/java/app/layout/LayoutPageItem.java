package app.layout;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import shape.FreeShape;

/**
 * One free layout of editor_free/layoutN.json: its id, preview image and the places of its
 * photos, in photo order.
 */
public final class LayoutPageItem {
    public final int id;
    public final ArrayList<FreeShape> shapes = new ArrayList<>();
    /**
     * The preview's path under editor_free, e.g. "layouts2/free_2_1.png".
     */
    public String icon;

    public LayoutPageItem(int id) {
        this.id = id;
    }

    public String getPreview() {
        return icon == null ? null : "file:///android_asset/editor_free/" + icon;
    }

    /**
     * Writes "Layout" with the layout's id into the open object of the free layer; the photos'
     * places are saved with the photos.
     */
    public void serialize(JsonWriter writer) throws IOException {
        writer.name("Layout");
        writer.beginObject();
        writer.name("Id");
        writer.value(id);
        writer.endObject();
    }
}
