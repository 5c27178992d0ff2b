/*
 * Models one recorded brush stroke: its sampled points, the touch-down and touch-up coordinates,
 * and style values such as colour, size, dash spacing and text. It also holds a bounding box, an
 * eraser flag and five BrushPath objects for dash, line, glow, stroke and eraser geometry.
 * serialize writes this state as one JSON object through Android's JsonWriter, and
 * deSerializeFields rebuilds it from a fastjson JSONObject using the same keys, so the two methods
 * must stay in step whenever a key is added or renamed. No method here derives one field from
 * another; everything else is plain getters and setters.
 */
package app.brush;

import android.graphics.Color;
import android.graphics.Path;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.edit.DeserializeContext;
import app.editor.item.BrushPath;
import app.request.RequestHandler;
import util.shape.CurvePath;

public final class BrushLine implements Serializable, RequestHandler<Void> {
    /**
     * These five static keys name each BrushPath when it is built. deSerializeFields also tests
     * them with containsKey before handing the object to that path, so renaming one changes the
     * stored format.
     */
    public static final String BRUSH_LINE = "brush_line";
    public static final String BRUSH_LINE_DASH_PATH = "brush_line_dash_path";
    public static final String BRUSH_LINE_ERASER_PATH = "brush_line_eraser_path";
    public static final String BRUSH_LINE_GLOW_PATH = "brush_line_glow_path";
    public static final String BRUSH_LINE_LINE_PATH = "brush_line_line_path";
    public static final String BRUSH_LINE_STROKE_PATH = "brush_line_stroke_path";
    private int id;
    private final String TAG = "BrushLine";
    /**
     * Per-instance key constants for the scalar fields and the two point arrays; serialize and
     * deSerializeFields both use them, which keeps writing and reading on identical names.
     */
    public final String BRUSH_LINE_ID = "brush_line_id";
    public final String BRUSH_LINE_SHAPE_TYPE = "brush_line_shape_type";
    public final String BRUSH_LINE_DOWN_X = "brush_line_down_x";
    public final String BRUSH_LINE_DOWN_Y = "brush_line_down_y";
    public final String BRUSH_LINE_UP_X = "brush_line_up_x";
    public final String BRUSH_LINE_UP_Y = "brush_line_up_y";
    public final String BRUSH_LINE_DASH_SPACE = "brush_line_dash_space";
    public final String BRUSH_LINE_COLOR = "brush_line_color";
    public final String BRUSH_LINE_SIZE = "brush_line_size";
    public final String BRUSH_LINE_TEXT_SIZE = "brush_line_text_size";
    public final String BRUSH_LINE_TEXT = "brush_line_text";
    public final String BRUSH_LINE_MAGIC_POSITION = "brush_line_magic_position";
    public final String BRUSH_LINE_MAGIC_SCALE = "brush_line_magic_scale";
    public final String BRUSH_LINE_LEFT_MIN = "brush_line_left_min";
    public final String BRUSH_LINE_RIGHT_MAX = "brush_line_right_max";
    public final String BRUSH_LINE_BOTTOM_MAX = "brush_line_bottom_max";
    public final String BRUSH_LINE_TOP_MIN = "brush_line_top_min";
    public final String BRUSH_LINE_IS_ERASER = "brush_line_is_eraser";
    public final String BRUSH_LINE_POINTS = "brush_line_points";
    public final String BRUSH_LINE_HW_POINTS = "brush_line_hw_points";
    /**
     * Point lists are written only when non-empty, and deSerializeFields clears them before
     * refilling, so an absent array comes back as an empty list rather than null; each BrushPoint
     * serializes and deserializes itself.
     */
    public List<BrushPoint> points = new ArrayList();
    public List<BrushPoint> hwPoints = new ArrayList();
    private int shapeType;
    /**
     * Working path created as a CurvePath; it is neither serialized nor restored, so after
     * deSerializeFields it keeps whatever this instance already held.
     */
    private Path path = new CurvePath();
    private float mDownX;
    private float mDownY;
    private float mUpX;
    private float mUpY;
    public BrushPath mDashPath = new BrushPath(BRUSH_LINE_DASH_PATH);
    private float dashSpace;
    public BrushPath mLinePath = new BrushPath(BRUSH_LINE_LINE_PATH);
    /**
     * These defaults apply only to a freshly built line: after deSerializeFields a missing colour
     * key reads as 0 through getIntValue, not Color.RED, while size must be present in the object.
     */
    private int color = Color.RED;
    private int size = 10;
    public BrushPath mGlowPath = new BrushPath(BRUSH_LINE_GLOW_PATH);
    public BrushPath mStrokePath = new BrushPath(BRUSH_LINE_STROKE_PATH);
    private int textSize;
    private String text;
    private int magicPosition;
    private float magicScale;
    /**
     * Bounding values start at 0 and change only through setters or deserialization; nothing in
     * this class derives them from the points.
     */
    private float leftMin = 0.0f;
    private float rightMax = 0.0f;
    private float bottomMax = 0.0f;
    private float topMin = 0.0f;
    private boolean isEraser = false;
    /**
     * eraserSize is not among the serialized keys, so it is 10 on a new instance and survives
     * deSerializeFields unchanged.
     */
    private float eraserSize = 10.0f;
    public BrushPath eraserPath = new BrushPath(BRUSH_LINE_ERASER_PATH);

    /**
     * RequestHandler entry point that simply delegates, so both method names restore the same
     * fields and both return null.
     */
    public Void deSerialize(JSONObject object, DeserializeContext deserializeContext) {
        return deSerializeFields(object, deserializeContext);
    }

    /**
     * Always reports false; no field here tracks a deserialization in progress.
     */
    public boolean isDeSerializing() {
        return false;
    }

    /**
     * Writes one JSON object: the optional point arrays first, then every scalar key
     * unconditionally, then each non-empty path. An IOException from the writer propagates and
     * leaves the object unclosed.
     */
    @Override
    public void serialize(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        if (this.points != null && this.points.size() > 0) {
            jsonWriter.name(BRUSH_LINE_POINTS);
            jsonWriter.beginArray();
            int i = 0;
            while (i < this.points.size()) {
                this.points.get(i).serialize(jsonWriter);
                i++;
            }
            jsonWriter.endArray();
        }
        if (this.hwPoints != null && this.hwPoints.size() > 0) {
            jsonWriter.name(BRUSH_LINE_HW_POINTS);
            jsonWriter.beginArray();
            int i = 0;
            while (i < this.hwPoints.size()) {
                this.hwPoints.get(i).serialize(jsonWriter);
                i++;
            }
            jsonWriter.endArray();
        }
        // Scalars are written even when zero or default, so a reader always finds these keys.
        // Float fields widen to double for JsonWriter, which rejects NaN and infinities unless the
        // writer is lenient, so coordinates and bounds must be finite here.
        jsonWriter.name(BRUSH_LINE_ID);
        jsonWriter.value(this.id);
        jsonWriter.name(BRUSH_LINE_SHAPE_TYPE);
        jsonWriter.value(this.shapeType);
        jsonWriter.name(BRUSH_LINE_DOWN_X);
        jsonWriter.value(this.mDownX);
        jsonWriter.name(BRUSH_LINE_DOWN_Y);
        jsonWriter.value(this.mDownY);
        jsonWriter.name(BRUSH_LINE_UP_X);
        jsonWriter.value(this.mUpX);
        jsonWriter.name(BRUSH_LINE_UP_Y);
        jsonWriter.value(this.mUpY);
        jsonWriter.name(BRUSH_LINE_DASH_SPACE);
        jsonWriter.value(this.dashSpace);
        jsonWriter.name(BRUSH_LINE_COLOR);
        jsonWriter.value(this.color);
        jsonWriter.name(BRUSH_LINE_SIZE);
        jsonWriter.value(this.size);
        jsonWriter.name(BRUSH_LINE_TEXT_SIZE);
        jsonWriter.value(this.textSize);
        jsonWriter.name(BRUSH_LINE_TEXT);
        // A null text is written as JSON null by JsonWriter and comes back as null through
        // getString.
        jsonWriter.value(this.text);
        jsonWriter.name(BRUSH_LINE_MAGIC_POSITION);
        jsonWriter.value(this.magicPosition);
        jsonWriter.name(BRUSH_LINE_MAGIC_SCALE);
        jsonWriter.value(this.magicScale);
        jsonWriter.name(BRUSH_LINE_LEFT_MIN);
        jsonWriter.value(this.leftMin);
        jsonWriter.name(BRUSH_LINE_RIGHT_MAX);
        jsonWriter.value(this.rightMax);
        jsonWriter.name(BRUSH_LINE_BOTTOM_MAX);
        jsonWriter.value(this.bottomMax);
        jsonWriter.name(BRUSH_LINE_TOP_MIN);
        jsonWriter.value(this.topMin);
        jsonWriter.name(BRUSH_LINE_IS_ERASER);
        jsonWriter.value(this.isEraser);
        // each path writes itself under its own key
        if (!this.mDashPath.isEmpty()) {
            this.mDashPath.serialize(jsonWriter);
        }
        if (!this.mLinePath.isEmpty()) {
            this.mLinePath.serialize(jsonWriter);
        }
        if (!this.mGlowPath.isEmpty()) {
            this.mGlowPath.serialize(jsonWriter);
        }
        if (!this.mStrokePath.isEmpty()) {
            this.mStrokePath.serialize(jsonWriter);
        }
        if (!this.eraserPath.isEmpty()) {
            this.eraserPath.serialize(jsonWriter);
        }
        jsonWriter.endObject();
    }

    public String getSerializationName() {
        return "BrushLine";
    }

    /**
     * Debug text covering the points, id, coordinates, paths and styling up to text; the bounds,
     * magic values and eraser fields are not included.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("BrushLine{points=");
        builder.append(this.points);
        builder.append(", hwPoints=");
        builder.append(this.hwPoints);
        builder.append(", id=");
        builder.append(this.id);
        builder.append(", shapeType=");
        builder.append(this.shapeType);
        builder.append(", path=");
        builder.append(this.path);
        builder.append(", mDownX=");
        builder.append(this.mDownX);
        builder.append(", mDownY=");
        builder.append(this.mDownY);
        builder.append(", mUpX=");
        builder.append(this.mUpX);
        builder.append(", mUpY=");
        builder.append(this.mUpY);
        builder.append(", mDashPath=");
        builder.append(this.mDashPath);
        builder.append(", dashSpace=");
        builder.append(this.dashSpace);
        builder.append(", mLinePath=");
        builder.append(this.mLinePath);
        builder.append(", color=");
        builder.append(this.color);
        builder.append(", size=");
        builder.append(this.size);
        builder.append(", mGlowPath=");
        builder.append(this.mGlowPath);
        builder.append(", mStrokePath=");
        builder.append(this.mStrokePath);
        builder.append(", textSize=");
        builder.append(this.textSize);
        builder.append(", text='");
        builder.append(this.text);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }

    /**
     * Restores the fields that serialize writes. A null object leaves the line untouched;
     * otherwise both point lists are rebuilt from scratch and every scalar is overwritten on each
     * call. Each path is touched only when its key is present.
     */
    public Void deSerializeFields(JSONObject object, DeserializeContext deserializeContext) {
        if (object == null) {
            return null;
        }
        JSONArray pointsArray = object.getJSONArray(BRUSH_LINE_POINTS);
        // Clearing before the null check means an object without this key empties any points the
        // line already had, which matches serialize omitting empty lists.
        this.points.clear();
        if (pointsArray != null && pointsArray.size() > 0) {
            for (int i = 0; i < pointsArray.size(); i++) {
                BrushPoint brushPoint = new BrushPoint();
                brushPoint.deSerializeFields(pointsArray.getJSONObject(i), deserializeContext);
                this.points.add(brushPoint);
            }
        }
        JSONArray hwPointsArray = object.getJSONArray(BRUSH_LINE_HW_POINTS);
        this.hwPoints.clear();
        if (hwPointsArray != null && hwPointsArray.size() > 0) {
            for (int i = 0; i < hwPointsArray.size(); i++) {
                JSONObject pointObject = hwPointsArray.getJSONObject(i);
                BrushPoint hwPoint = new BrushPoint();
                hwPoint.deSerializeFields(pointObject, deserializeContext);
                this.hwPoints.add(hwPoint);
            }
        }
        // getIntValue, getFloatValue and getBooleanValue yield 0, 0f and false for missing keys,
        // so a partial object resets those fields instead of keeping earlier values. For example,
        // an object lacking brush_line_dash_space sets dashSpace to 0.
        this.id = object.getIntValue(BRUSH_LINE_ID);
        this.shapeType = object.getIntValue(BRUSH_LINE_SHAPE_TYPE);
        this.mDownX = object.getFloatValue(BRUSH_LINE_DOWN_X);
        this.mDownY = object.getFloatValue(BRUSH_LINE_DOWN_Y);
        this.mUpX = object.getFloatValue(BRUSH_LINE_UP_X);
        this.mUpY = object.getFloatValue(BRUSH_LINE_UP_Y);
        this.dashSpace = object.getFloatValue(BRUSH_LINE_DASH_SPACE);
        this.color = object.getIntValue(BRUSH_LINE_COLOR);
        // size and magic position are read through getInteger, which returns null for a missing
        // key, so intValue would throw NullPointerException. These two keys are therefore
        // required; serialize always writes them.
        this.size = object.getInteger(BRUSH_LINE_SIZE).intValue();
        this.textSize = object.getIntValue(BRUSH_LINE_TEXT_SIZE);
        this.text = object.getString(BRUSH_LINE_TEXT);
        this.magicPosition = object.getInteger(BRUSH_LINE_MAGIC_POSITION).intValue();
        this.magicScale = object.getFloatValue(BRUSH_LINE_MAGIC_SCALE);
        this.leftMin = object.getFloatValue(BRUSH_LINE_LEFT_MIN);
        this.rightMax = object.getFloatValue(BRUSH_LINE_RIGHT_MAX);
        this.bottomMax = object.getFloatValue(BRUSH_LINE_BOTTOM_MAX);
        this.topMin = object.getFloatValue(BRUSH_LINE_TOP_MIN);
        this.isEraser = object.getBooleanValue(BRUSH_LINE_IS_ERASER);
        // Each path receives the whole object rather than just its value, and only when its own
        // key exists. A path skipped at write time because it was empty therefore keeps whatever
        // it already contained here.
        if (object.containsKey(BRUSH_LINE_DASH_PATH)) {
            this.mDashPath.deSerialize(object, deserializeContext);
        }
        if (object.containsKey(BRUSH_LINE_LINE_PATH)) {
            this.mLinePath.deSerialize(object, deserializeContext);
        }
        if (object.containsKey(BRUSH_LINE_GLOW_PATH)) {
            this.mGlowPath.deSerialize(object, deserializeContext);
        }
        if (object.containsKey(BRUSH_LINE_STROKE_PATH)) {
            this.mStrokePath.deSerialize(object, deserializeContext);
        }
        if (object.containsKey(BRUSH_LINE_ERASER_PATH)) {
            this.eraserPath.deSerialize(object, deserializeContext);
        }
        return null;
    }

    public float getBottomMax() {
        return this.bottomMax;
    }

    public int getColor() {
        return this.color;
    }

    /**
     * Path getters return the live objects, not copies, so drawing into them changes what
     * serialize writes next.
     */
    public BrushPath getDashPath() {
        return this.mDashPath;
    }

    public float getDashSpace() {
        return this.dashSpace;
    }

    public float getDownX() {
        return this.mDownX;
    }

    public float getDownY() {
        return this.mDownY;
    }

    public Path getEraserPath() {
        return this.eraserPath;
    }

    public float getEraserSize() {
        return this.eraserSize;
    }

    public Path getGlowPath() {
        return this.mGlowPath;
    }

    public int getId() {
        return this.id;
    }

    public float getLeftMin() {
        return this.leftMin;
    }

    public Path getLinePath() {
        return this.mLinePath;
    }

    public int getMagicPosition() {
        return this.magicPosition;
    }

    public float getMagicScale() {
        return this.magicScale;
    }

    public Path getPath() {
        return this.path;
    }

    public float getRightMax() {
        return this.rightMax;
    }

    public int getShapeType() {
        return this.shapeType;
    }

    public int getSize() {
        return this.size;
    }

    public Path getStrokePath() {
        return this.mStrokePath;
    }

    public String getText() {
        return this.text;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public float getTopMin() {
        return this.topMin;
    }

    public float getUpX() {
        return this.mUpX;
    }

    public float getUpY() {
        return this.mUpY;
    }

    public boolean isEraser() {
        return this.isEraser;
    }

    public void setBottomMax(float bottomMax) {
        this.bottomMax = bottomMax;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Path setters replace the instance that serialize and deSerializeFields use;
     * deSerializeFields still gates each one on its fixed static key.
     */
    public void setDashPath(BrushPath mDashPath) {
        this.mDashPath = mDashPath;
    }

    public void setDashSpace(float dashSpace) {
        this.dashSpace = dashSpace;
    }

    public void setDownX(float mDownX) {
        this.mDownX = mDownX;
    }

    public void setDownY(float mDownY) {
        this.mDownY = mDownY;
    }

    public void setEraser(boolean isEraser) {
        this.isEraser = isEraser;
    }

    public void setEraserPath(BrushPath eraserPath) {
        this.eraserPath = eraserPath;
    }

    public void setEraserSize(float eraserSize) {
        this.eraserSize = eraserSize;
    }

    public void setGlowPath(BrushPath mGlowPath) {
        this.mGlowPath = mGlowPath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLeftMin(float leftMin) {
        this.leftMin = leftMin;
    }

    public void setLinePath(BrushPath mLinePath) {
        this.mLinePath = mLinePath;
    }

    public void setMagicPosition(int magicPosition) {
        this.magicPosition = magicPosition;
    }

    public void setMagicScale(float magicScale) {
        this.magicScale = magicScale;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setRightMax(float rightMax) {
        this.rightMax = rightMax;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStrokePath(BrushPath mStrokePath) {
        this.mStrokePath = mStrokePath;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTopMin(float topMin) {
        this.topMin = topMin;
    }

    public void setUpX(float mUpX) {
        this.mUpX = mUpX;
    }

    public void setUpY(float mUpY) {
        this.mUpY = mUpY;
    }
}
