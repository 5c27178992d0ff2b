package app.sticker;

import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import app.database.entity.GroupLayout;

/**
 * The sticker an element shows: its row of the sticker database. It is saved inside the element's
 * object under "EditorSticker".
 */
public final class StickerData {
    public final GroupLayout layout;

    public StickerData(GroupLayout layout) {
        this.layout = layout;
    }

    /**
     * Reads the object that serialize writes under "EditorSticker".
     */
    public static StickerData fromJson(JSONObject json) {
        GroupLayout layout = new GroupLayout(json.getLongValue("Id"), json.getString("Name"),
                json.getString("Path"));
        layout.localPath = json.getString("LocalPath");
        layout.type = json.getIntValue("Type");
        return new StickerData(layout);
    }

    public void serialize(JsonWriter writer) throws IOException {
        writer.name("EditorSticker");
        writer.beginObject();
        writer.name("Id").value(layout.id);
        writer.name("Name").value(layout.downloadType);
        writer.name("Path").value(layout.fileName);
        writer.name("LocalPath").value(layout.localPath);
        writer.name("Type").value(layout.type);
        writer.endObject();
    }
}
