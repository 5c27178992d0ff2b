/*
 * Reads a layout description from a fastjson object into lines and main shapes, and writes it back
 * with a JsonWriter. parseLayout chooses by layoutType: type 1 reads standalone lines and
 * four-line quadrangles, and type 2 reads path-data shapes. While parsing, each point and line is
 * registered in shapesByClass, one collection per runtime class, so later entries can look up
 * earlier ones by id through getShape. Points must therefore be registered before the lines that
 * name them, and a parent line before its children. Only the two-argument constructor creates that
 * registry, so parseLayout needs it.
 */
package shape;

import android.graphics.PointF;
import android.util.JsonWriter;
import android.view.InflateException;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.edit.DeserializeContext;
import app.shape2.LayoutPageCollection;
import app.request.RequestHandler;

/**
 * A collection of different [Shape]s. Deserialized from layout file.
 * @param <T> type of main shape, either a [QuadrilateralShape] or a [PathShape].
 */
public final class ShapeLayout<T extends Shape> implements RequestHandler<Void> {
    private static final int LINE_REL_PARENT = 1;
    private static final int LINE_REL_NEIGHBOR = 2;

    public int id;
    public int layoutType;
    public boolean closed = true;
    public boolean visible = true;

    public String name;
    public String directory;

    public final ArrayList<LineShape> lines = new ArrayList<>();
    /**
     * Holds the main shapes of either layout type: QuadrilateralShape objects for type 1,
     * PathShape objects for type 2.
     */
    public final ArrayList<T> quadrangles = new ArrayList<>();
    /**
     * Maps each runtime class to an id-keyed collection, so Point2 ids and LineShape ids sit in
     * separate collections and do not clash.
     */
    public HashMap<Class, LayoutPageCollection> shapesByClass;

    public ShapeLayout(int id) {
        this.id = id;
    }

    /**
     * Only this constructor creates shapesByClass, which register and getShape dereference.
     */
    public ShapeLayout(int id, int layoutType) {
        this.id = id;
        this.layoutType = layoutType;
        this.shapesByClass = new HashMap<>();
    }

    public void addShape(T shape) {
        quadrangles.add(shape);
    }

    /**
     * Shapes are added through unchecked casts to T, so the caller's T must match layoutType; the
     * Void result is always null.
     */
    public Void parseLayout(JSONObject response, DeserializeContext context) {
        // Lines and quadrangles.
        if (this.layoutType == 1) {
            JSONArray linesJSONArray = response.getJSONArray("Line");
            if (linesJSONArray != null) {
                for (int i = 0, n = linesJSONArray.size(); i < n; i++) {
                    JSONObject lineObj = linesJSONArray.getJSONObject(i);

                    int id = lineObj.getIntValue("Id");
                    JSONArray pointsJsonArray = lineObj.getJSONArray("Point");
                    // Exactly two points are required per line; any other count, or a missing
                    // array, aborts parsing with InflateException.
                    if (pointsJsonArray == null || pointsJsonArray.size() != 2) {
                        throw new InflateException("Two points connected into line.");
                    }

                    Point2 point0 = LayoutHelper.parsePoint(pointsJsonArray.getJSONObject(0));
                    // Registered so that quadrangle lines parsed later can refer to these points
                    // by id.
                    register(point0.id, point0);

                    Point2 point1 = LayoutHelper.parsePoint(pointsJsonArray.getJSONObject(1));
                    register(point1.id, point1);

                    LineShape layoutLine = new LineShape(id, point0, point1);
                    lines.add(layoutLine);
                    register(id, layoutLine);
                }
            }

            JSONArray quadranglesJsonArray = response.getJSONArray("Quadrangle");
            // The null check in the loop condition lets a layout with no quadrangles pass.
            for (int i = 0; quadranglesJsonArray != null && i < quadranglesJsonArray.size(); i++) {
                JSONObject quadrangleObj = quadranglesJsonArray.getJSONObject(i);
                int id = quadrangleObj.getIntValue("Id");

                JSONArray pointsJsonArray = quadrangleObj.getJSONArray("Point");
                if (pointsJsonArray == null || pointsJsonArray.size() != 4) {
                    throw new InflateException("Four points form a quadrangle.");
                }

                PointF[] points = new PointF[pointsJsonArray.size()];
                for (int j = 0; j < pointsJsonArray.size(); j++) {
                    JSONObject pointObj = pointsJsonArray.getJSONObject(j);

                    // Register points by ID into current layout.
                    Point2 point = LayoutHelper.parsePoint(pointObj);
                    register(point.id, point);

                    // Corner positions come from PointX and PointY, separate from the Point2
                    // parsed from the same object; fastjson returns a Float here, so a missing key
                    // unboxes null and throws NullPointerException.
                    float pointX = pointObj.getFloat("PointX");
                    float pointY = pointObj.getFloat("PointY");
                    points[j] = new PointF(pointX, pointY);
                }

                JSONArray lineJsonArray = quadrangleObj.getJSONArray("Line");
                // A quadrangle needs exactly four lines, matching the four-slot array and the
                // four-line QuadrilateralShape constructor below.
                if (lineJsonArray == null || lineJsonArray.size() != 4) {
                    throw new InflateException("Quadrangle consists of four lines.");
                }

                LineShape[] lines = new LineShape[4];
                for (int j = 0; j < lineJsonArray.size(); j++) {
                    JSONObject lineObj = lineJsonArray.getJSONObject(j);

                    int lineId = lineObj.getIntValue("Id");
                    JSONArray linePointArray = lineObj.getJSONArray("Point");

                    if (linePointArray == null || linePointArray.size() != 2) {
                        throw new InflateException("Two points connected into line.");
                    }

                    JSONObject point0Obj = linePointArray.getJSONObject(0);
                    JSONObject point1Obj = linePointArray.getJSONObject(1);

                    int point0Id = point0Obj.getIntValue("Id");
                    int point1Id = point1Obj.getIntValue("Id");

                    // Line ends are resolved from the registry rather than parsed, so their ids
                    // must match points already registered; an unknown id yields null.
                    Point2 point0 = getShape(point0Id, Point2.class);
                    Point2 point1 = getShape(point1Id, Point2.class);

                    LineShape line = new LineShape(lineId, point0, point1);

                    JSONObject relationParentObj = lineObj.getJSONObject("Relation");
                    if (relationParentObj != null) {
                        // Parent wins when both keys are present; the parent must already be
                        // registered as a LineShape, otherwise getShape returns null and adding
                        // the child throws.
                        JSONObject parentObj = relationParentObj.getJSONObject("Parent");
                        if (parentObj != null) {
                            int parentLineId = parentObj.getIntValue("Id");
                            line.relation = new LineRelation(LINE_REL_PARENT, parentLineId);
                            LineShape parentLine = getShape(parentLineId, LineShape.class);
                            parentLine.children.add(lineId);
                        } else {
                            JSONObject neighborObj = relationParentObj.getJSONObject("Neighbor");
                            if (neighborObj != null) {
                                int neighborLineId = neighborObj.getIntValue("Id");
                                // Neighbor relations are only recorded on the line; unlike
                                // parents, no back-reference is added.
                                line.relation = new LineRelation(LINE_REL_NEIGHBOR, neighborLineId);
                            }
                        }
                    }

                    lines[j] = line;
                    // Registered only after its relation is read, so it becomes visible as a
                    // parent to the lines that follow it.
                    register(lineId, line);
                }

                QuadrilateralShape quadrangle = new QuadrilateralShape(id,
                        lines[0], lines[1], lines[2], lines[3]);
                quadrangle.positioned = true;

                // Corners are overwritten with the parsed PointX/PointY positions, and this length
                // check ensures the copy fills every corner.
                if (quadrangle.corners.length != points.length) {
                    throw new IllegalArgumentException();
                }

                for (int j = 0; j < quadrangle.corners.length; j++) {
                    quadrangle.corners[j] = points[j];
                }

                addShape((T) quadrangle);
            }

        } else if (this.layoutType == 2) {

            // Path data.
            JSONArray pathJsonArray = response.getJSONArray("PathShape");
            if (pathJsonArray != null) {
                for (int i = 0, n = pathJsonArray.size(); i < n; i++) {
                    JSONObject pathObj = pathJsonArray.getJSONObject(i);
                    // Path shapes keep their raw string and are not registered, so getShape cannot
                    // find them.
                    int id = pathObj.getIntValue("Id");
                    String pathStr = pathObj.getString("Path");
                    PathShape pathShape = new PathShape(id, pathStr);
                    addShape((T) pathShape);
                }
            }
        }

        return null;
    }

    /**
     * Get shape by ID and its class.
     */
    public <V> V getShape(int id, Class<V> clazz) {
        // Unchecked cast: the class argument only picks the collection, so the result is whatever
        // was registered under that id.
        LayoutPageCollection shapes = shapesByClass.get(clazz);
        if (shapes != null) {
            return (V) shapes.get(id, null);
        }
        return null;
    }

    public String getAssetUrl() {
        // Appends layouts_, then directory, a slash and name to the asset prefix; directory basic
        // and name grid.json end in layouts_basic/grid.json, and a null field is appended as the
        // text null.
        StringBuilder sb = new StringBuilder("file:///android_asset/editor_layouts/");
        sb.append("layouts_");
        sb.append(directory);
        sb.append("/");
        sb.append(name);
        return sb.toString();
    }

    public <V> void register(int id, V shape) {
        // Keyed by getClass(), so lookups must use the exact class, as getShape callers do with
        // Point2.class and LineShape.class.
        Class clazz = shape.getClass();
        LayoutPageCollection shapes = shapesByClass.get(clazz);
        if (shapes == null) {
            shapes = new LayoutPageCollection<>();
            shapesByClass.put(clazz, shapes);
        }
        shapes.put(id, shape);
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Writes a named member, so the writer must already be inside an open object.
        writer.name("Layout");
        writer.beginObject();
        writer.name("Id");
        writer.value(this.id);
        // Only standalone lines from the Line array are written here; lines built inside
        // quadrangles never enter this list.
        if (this.lines.size() > 0) {
            writer.name("Line");
            writer.beginArray();
            for (LineShape line : lines) {
                line.serialize(writer);
            }
            writer.endArray();
        }

        if (this.quadrangles.size() > 0) {
            // The key mirrors parseLayout: Quadrangle for type 1 and PathShape for any other type.
            writer.name(layoutType == 1 ? "Quadrangle" : "PathShape");
            writer.beginArray();
            for (T q : quadrangles) {
                q.serialize(writer);
            }
            writer.endArray();
        }

        writer.endObject();
    }
}
