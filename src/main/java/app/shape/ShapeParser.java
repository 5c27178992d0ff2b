/*
 * Parses one JSON shape object into ShapeData, optionally wrapped in an array. It reads a closed
 * flag and three point lists, vertices, in tangents and out tangents, then turns each pair of
 * neighbouring vertices into a curve segment whose control points are vertex-relative tangent
 * offsets, adding a closing segment when the shape is closed.
 */
package app.shape;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.curve.CurveSegment;
import app.geometry.PointUtils;
import app.json.JsonException;
import app.json.JsonReader;
import app.model.ShapeData;

public final class ShapeParser implements ValueParser {

    public static final ShapeParser INSTANCE = new ShapeParser();

    /**
     * Selection order fixes the indexes used below: c is the closed flag, v the vertices, i the in
     * tangents and o the out tangents.
     */
    public static final JsonReader.Options NAMES = JsonReader.Options.of("c", "v", "i", "o");

    @Override
    public Object parse(JsonReader reader, float scale) throws JsonException {
        // Unwrap an enclosing array, if present.
        if (reader.peek() == 1) {
            reader.beginArray();
        }
        
        boolean closed = false;
        List<PointF> pointsArray = null;
        List<PointF> inTangents = null;
        List<PointF> outTangents = null;
        
        reader.beginObject();
        while(reader.hasNext()) {
            switch (reader.selectName(NAMES)) {
                case 0:
                    closed = reader.nextBoolean();
                    break;
                case 1:
                    pointsArray = ShopDetailFragment.parsePoints(reader, scale);
                    break;
                case 2:
                    inTangents = ShopDetailFragment.parsePoints(reader, scale);
                    break;
                case 3:
                    outTangents = ShopDetailFragment.parsePoints(reader, scale);
                    break;
                default:
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // break parsing.
                    reader.skipName();
                    reader.skipValue();
            }
        }
        reader.endObject();
        if (reader.peek() == 2) {
            reader.endArray();
        }

        // A missing c only leaves the shape open, but each point list is required.
        if (pointsArray == null || inTangents == null || outTangents == null) {
            throw new IllegalArgumentException("Shape data was missing information.");
        }

        ShapeData shapeData;
        if (pointsArray.isEmpty()) {
            // No vertices yields an open shape at the origin with no segments, even when c was
            // true.
            shapeData = new ShapeData(new PointF(), false, Collections.emptyList());
        } else {
            int length = pointsArray.size();
            PointF vertex = pointsArray.get(0);
            ArrayList<CurveSegment> curves = new ArrayList<>(length);
            // Segment i runs from vertex i-1 to vertex i: with v0 (0,0), v1 (10,0), out0 (3,0) and
            // in1 (-3,0) it gets control points (3,0) and (7,0) and ends at (10,0). Both tangent
            // lists must be at least as long as the vertex list, or get throws.
            for (int i = 1; i < length; i++) {
                PointF currentVertex = pointsArray.get(i);
                PointF previousVertex = pointsArray.get(i - 1);

                PointF cp1 = previousVertex;
                PointF prevOutTangent = outTangents.get(i - 1);
                PointF cp2 = inTangents.get(i);
                PointF vertex2 = currentVertex;
                cp1 = PointUtils.add(cp1, prevOutTangent);
                cp2 = PointUtils.add(vertex2, cp2);
                curves.add(new CurveSegment(cp1, cp2, vertex2));
            }
            if (closed) {
                // Closing segment from the last vertex back to the first one.
                PointF currentVertex = pointsArray.get(0);
                PointF previousVertex = pointsArray.get(length - 1);

                PointF cp1 = previousVertex;
                PointF prevOutTangent = outTangents.get(length - 1);
                PointF cp2 = inTangents.get(0);
                PointF vertex2 = currentVertex;
                cp1 = PointUtils.add(cp1, prevOutTangent);
                cp2 = PointUtils.add(vertex2, cp2);
                curves.add(new CurveSegment(cp1, cp2, vertex2));
            }
            shapeData = new ShapeData(vertex, closed, curves);
        }

        return shapeData;
    }
}
