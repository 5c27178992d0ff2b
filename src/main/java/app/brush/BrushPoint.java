/*
 * Holds one sampled point of a brush stroke and writes it to JSON and reads it back. serialize
 * emits one object under the four BRUSH_POINT keys, and deSerializeFields reads the same keys
 * back, so the constants have to stay the same on both sides.
 */
package app.brush;

import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.Serializable;

import app.edit.DeserializeContext;
import app.request.RequestHandler;

/**
 * One point of a brush stroke: position, stroke width there and, for the fading brush, alpha.
 */
public final class BrushPoint implements Serializable, RequestHandler<Void> {
    public static final String BRUSH_POINT_X = "brush_point_x";
    public static final String BRUSH_POINT_Y = "brush_point_y";
    public static final String BRUSH_POINT_WIDTH = "brush_point_width";
    public static final String BRUSH_POINT_ALPHA = "brush_point_alpha";
    public float x;
    public float y;
    public float width;
    /**
     * Fully opaque by default. A point read from JSON without an alpha key keeps whatever alpha it
     * already had, which is 255 for a fresh point.
     */
    public int alpha = 255;

    public BrushPoint() {
    }

    public BrushPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y, float width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    /**
     * Copies position and width only; alpha stays as it was on this point.
     */
    public void set(BrushPoint point) {
        set(point.x, point.y, point.width);
    }

    @Override
    public void serialize(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name(BRUSH_POINT_X).value(this.x);
        jsonWriter.name(BRUSH_POINT_Y).value(this.y);
        jsonWriter.name(BRUSH_POINT_WIDTH).value(this.width);
        jsonWriter.name(BRUSH_POINT_ALPHA).value(this.alpha);
        jsonWriter.endObject();
    }

    /**
     * Overwrites this point from an object written by serialize; a null object changes nothing.
     */
    public Void deSerializeFields(JSONObject object, DeserializeContext deserializeContext) {
        if (object == null) {
            return null;
        }
        // fastjson's getFloatValue reads a missing key as 0, so an object without x, y or width
        // sets that field to 0.
        this.x = object.getFloatValue(BRUSH_POINT_X);
        this.y = object.getFloatValue(BRUSH_POINT_Y);
        this.width = object.getFloatValue(BRUSH_POINT_WIDTH);
        if (object.containsKey(BRUSH_POINT_ALPHA)) {
            this.alpha = object.getIntValue(BRUSH_POINT_ALPHA);
        }
        return null;
    }

    @Override
    public String toString() {
        return "BrushPoint{x=" + x + ", y=" + y + ", width=" + width + '}';
    }
}
