package app.editor.item;

import android.graphics.Path;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import app.edit.DeserializeContext;

/**
 * A path that carries the name it is saved under, e.g. "brush_line_dash_path" or
 * "single_data_path"; null while unnamed. It records its moveTo and lineTo calls, the only ones
 * its strokes make, so that it can be written and read back.
 */
public final class BrushPath extends Path {
    public String key;
    /** Three values a call since the last reset: 0 for moveTo or 1 for lineTo, then x and y. */
    private final ArrayList<Float> actions = new ArrayList<>();

    public BrushPath(String key) {
        this.key = key;
    }

    @Override
    public void moveTo(float x, float y) {
        record(0, x, y);
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        record(1, x, y);
        super.lineTo(x, y);
    }

    @Override
    public void reset() {
        actions.clear();
        super.reset();
    }

    private void record(int type, float x, float y) {
        actions.add((float) type);
        actions.add(x);
        actions.add(y);
    }

    /**
     * Writes the recorded calls as a flat array under key, inside the caller's open object.
     */
    public void serialize(JsonWriter writer) throws IOException {
        writer.name(key);
        writer.beginArray();
        for (Float value : actions) {
            writer.value(value);
        }
        writer.endArray();
    }

    /**
     * Replaces this path with the calls written under key in object.
     */
    public void deSerialize(JSONObject object, DeserializeContext deserializeContext) {
        reset();
        JSONArray values = object.getJSONArray(key);
        for (int i = 0; i + 2 < values.size(); i += 3) {
            float x = values.getFloatValue(i + 1);
            float y = values.getFloatValue(i + 2);
            if (values.getIntValue(i) == 0) {
                moveTo(x, y);
            } else {
                lineTo(x, y);
            }
        }
    }
}
