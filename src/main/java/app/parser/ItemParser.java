package app.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.layout.LayoutPageItem;
import shape.FreeShape;

/**
 * Reads the free layouts of editor_free/layoutN.json and the photo places that the free layer
 * saves with each photo.
 */
public final class ItemParser {

    private ItemParser() {
    }

    /**
     * One "Layout" entry: "Id", "Icon" (the preview under editor_free) and "Shape", the photo
     * places in photo order.
     */
    public static LayoutPageItem parseFreeLayout(JSONObject json) {
        LayoutPageItem item = new LayoutPageItem(json.getIntValue("Id"));
        item.icon = json.getString("Icon");
        JSONArray shapes = json.getJSONArray("Shape");
        if (shapes != null) {
            for (int i = 0; i < shapes.size(); i++) {
                item.shapes.add(parseFreeShape(shapes.getJSONObject(i)));
            }
        }
        return item;
    }

    /**
     * "Id", "X", "Y", "Rotate", "Width", "Height" and "Scale", the keys ImageItem2 saves; a
     * missing one reads as 0.
     */
    public static FreeShape parseFreeShape(JSONObject json) {
        FreeShape shape = new FreeShape();
        shape.id = json.getIntValue("Id");
        shape.x = json.getFloatValue("X");
        shape.y = json.getFloatValue("Y");
        shape.rotate = json.getFloatValue("Rotate");
        shape.width = json.getFloatValue("Width");
        shape.height = json.getFloatValue("Height");
        shape.scale = json.getFloatValue("Scale");
        return shape;
    }
}
