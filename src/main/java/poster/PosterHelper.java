package poster;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Reads the posters of editor_poster/layoutN.json, one "Layout" entry at a time, and the text
 * fields a saved poster background keeps.
 */
public final class PosterHelper {

    private PosterHelper() {
    }

    /**
     * "Id", "Width", "Height", "Icon", "Folder" and "File", then "PathShape" ("Id" and "Path" in
     * the poster's size), "Image" and "Text"; each path, image and text is also registered under
     * its id.
     */
    public static PosterLayout parseLayout(JSONObject json) {
        PosterLayout layout = new PosterLayout(json.getIntValue("Id"));
        layout.width = json.getIntValue("Width");
        layout.height = json.getIntValue("Height");
        layout.icon = json.getString("Icon");
        layout.folder = json.getString("Folder");
        layout.file = json.getString("File");
        JSONArray paths = json.getJSONArray("PathShape");
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                JSONObject item = paths.getJSONObject(i);
                int id = item.getIntValue("Id");
                PosterPath path = new PosterPath(id, item.getString("Path"), layout.width, layout.height);
                layout.paths.add(path);
                layout.register(id, path);
            }
        }
        layout.shapeCount = "" + layout.paths.size();
        JSONArray images = json.getJSONArray("Image");
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                PosterImage image = parseImage(images.getJSONObject(i));
                layout.images.add(image);
                layout.register(image.id, image);
            }
        }
        JSONArray texts = json.getJSONArray("Text");
        if (texts != null) {
            for (int i = 0; i < texts.size(); i++) {
                PosterText text = parseText(texts.getJSONObject(i));
                layout.texts.add(text);
                layout.register(text.id, text);
            }
        }
        return layout;
    }

    public static PosterImage parseImage(JSONObject json) {
        return new PosterImage(json.getIntValue("Id"));
    }

    /**
     * The keys PosterText.serialize writes; a missing number reads as 0, a missing flag as false.
     */
    public static PosterText parseText(JSONObject json) {
        PosterText text = new PosterText();
        text.id = json.getIntValue("Id");
        text.text = json.getString("Text");
        text.type = json.getIntValue("Type");
        text.color = json.getString("Color");
        text.font = json.getString("Font");
        text.width = json.getFloatValue("Width");
        text.height = json.getFloatValue("Height");
        text.dateFormat = json.getString("DateFormat");
        text.align = json.getString("Align");
        text.textSize = json.getFloatValue("TextSize");
        text.posX = json.getFloatValue("X");
        text.posY = json.getFloatValue("Y");
        text.maxWidth = json.getIntValue("MaxWidth");
        text.maxLength = json.getIntValue("MaxLength");
        text.editable = json.getBooleanValue("Editable");
        text.edited = json.getBooleanValue("Edited");
        return text;
    }
}
