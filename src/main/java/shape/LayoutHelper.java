package shape;

import com.alibaba.fastjson.JSONObject;

/**
 * Reads the collage layouts of editor_layouts/layoutN.json, one "Layout" entry at a time.
 */
public final class LayoutHelper {

    private LayoutHelper() {
    }

    /**
     * An entry with "Quadrangle" becomes a type 1 layout, one with "PathShape" a type 2 layout;
     * with neither it is no layout and null comes back. "Name" and "Directory" name its thumbnail
     * (see ShapeLayout.getAssetUrl).
     */
    public static ShapeLayout<Shape> parseLayout(JSONObject json) {
        int layoutType;
        if (json.containsKey("Quadrangle")) {
            layoutType = 1;
        } else if (json.containsKey("PathShape")) {
            layoutType = 2;
        } else {
            return null;
        }
        ShapeLayout<Shape> layout = new ShapeLayout<>(json.getIntValue("Id"), layoutType);
        layout.name = json.getString("Name");
        layout.directory = json.getString("Directory");
        layout.parseLayout(json, null);
        return layout;
    }

    /**
     * A point of a layout's lines and quadrangles: "Id", "X" and "Y", X and Y in percent of the
     * layout's width and height.
     */
    public static Point2 parsePoint(JSONObject json) {
        return new Point2(json.getIntValue("Id"), json.getFloatValue("X"), json.getFloatValue("Y"));
    }
}
