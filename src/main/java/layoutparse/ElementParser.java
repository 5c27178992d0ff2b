package layoutparse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import splicing.SplicingImage;
import splicing.SplicingLayout;
import splicing.SplicingPath;
import splicing.SplicingText;

/**
 * Reads the splicing layouts of editor_splicing/layoutN.json, one "Layout" entry at a time, and
 * the images and texts a saved splicing keeps.
 */
public final class ElementParser {

    private ElementParser() {
    }

    /**
     * "Id", "Name", "Icon", "Width", "Height", "FixedRatio", "UseTemplates", "Background",
     * "BackgroundColor", "Style", "Padding" and "Spacing", then "PathShape" ("Id", "Path" in the
     * layout's size and "Position"), "Image" and "Text"; each is also registered under its id.
     */
    public static SplicingLayout parseSplicingLayout(JSONObject json) {
        SplicingLayout layout = new SplicingLayout(json.getIntValue("Id"));
        layout.name = json.getString("Name");
        layout.icon = json.getString("Icon");
        layout.width = json.getIntValue("Width");
        layout.height = json.getIntValue("Height");
        layout.fixedRatio = json.getBooleanValue("FixedRatio");
        layout.useTemplates = json.getBooleanValue("UseTemplates");
        layout.backgroundName = json.getString("Background");
        layout.backgroundColor = json.getString("BackgroundColor");
        layout.style = json.getIntValue("Style");
        layout.padding = json.getIntValue("Padding");
        layout.spacing = json.getIntValue("Spacing");
        JSONArray paths = json.getJSONArray("PathShape");
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                JSONObject item = paths.getJSONObject(i);
                int id = item.getIntValue("Id");
                SplicingPath path = new SplicingPath(id, item.getString("Path"), layout.width, layout.height);
                path.position = item.getIntValue("Position");
                layout.paths.add(path);
                layout.register(id, path);
            }
        }
        JSONArray images = json.getJSONArray("Image");
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                SplicingImage image = parseImage(images.getJSONObject(i));
                layout.addImage(image);
                layout.register(image.id, image);
            }
        }
        JSONArray texts = json.getJSONArray("Text");
        if (texts != null) {
            for (int i = 0; i < texts.size(); i++) {
                SplicingText text = parseText(texts.getJSONObject(i));
                layout.texts.add(text);
                layout.register(text.id, text);
            }
        }
        return layout;
    }

    public static SplicingImage parseImage(JSONObject json) {
        return new SplicingImage(json.getIntValue("Id"));
    }

    /**
     * "Id", "Text", "Color", "TextSize", "X", "Y", "MaxLength" and "Editable", the keys of a
     * poster's text.
     */
    public static SplicingText parseText(JSONObject json) {
        SplicingText text = new SplicingText(json.getIntValue("Id"));
        text.text = json.getString("Text");
        text.color = json.getString("Color");
        text.textSize = json.getFloatValue("TextSize");
        text.posX = json.getFloatValue("X");
        text.posY = json.getFloatValue("Y");
        text.maxLength = json.getIntValue("MaxLength");
        text.editable = json.getBooleanValue("Editable");
        return text;
    }
}
