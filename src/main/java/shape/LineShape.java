/*
 * Models one straight edge of a layout as y = slope·x + intercept, built from two Point2 anchors
 * and classified once as horizontal, vertical or diagonal. Drawn positions live separately in
 * endpoints, which must be set through setEndpoints or updateEndpoints before getCenter or any
 * move. Moves shift the intercept for diagonal lines and the endpoint coordinates otherwise, then
 * may ask the owning QuadrilateralShape to refresh. serialize writes the id, the anchor ids and an
 * optional parent or neighbor relation in the same shape ShapeLayout reads back.
 */
package shape;

import android.graphics.PointF;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import androidx.core.util.Pair;

import app.request.RequestHandler;

public final class LineShape implements RequestHandler<Void> {
    private static final int LINE_KIND_HORIZONTAL = 1;
    private static final int LINE_KIND_VERTICAL = 2;
    private static final int LINE_KIND_DIAGONAL = 3;

    private static final int LINE_REL_PARENT = 1;
    private static final int LINE_REL_NEIGHBOR = 2;

    public final int id;
    public final int kind;
    public final Point2[] anchors = new Point2[2];
    /**
     * Ids of lines whose Parent relation names this line; ShapeLayout appends to it while parsing.
     */
    public final ArrayList<Integer> children = new ArrayList<>();
    /**
     * Held by reference, so moveX and moveY change the callers' PointF objects in place.
     */
    public final PointF[] endpoints = new PointF[2];

    public LineRelation relation;

    // Cached center.
    public final PointF center = new PointF();

    /**
     * Must be a QuadrilateralShape whenever a move is applied, because moveX and moveY cast it to
     * call refresh.
     */
    public LineHost owner;
    public float intercept, slope;

    public LineShape(int id, Point2 point0, Point2 point1) {
        this.id = id;
        anchors[0] = point0;
        anchors[1] = point1;

        intercept = 0f;
        slope = 1f;

        float x0 = anchors[0].x;
        float y0 = anchors[0].y;
        float x1 = anchors[1].x;
        float y1 = anchors[1].y;
        Pair<Float, Float> solved = solveLine(x0, y0, x1, y1);
        slope = solved.first;
        intercept = solved.second;

        // A horizontal pair gives (y0 - y1) of 0 or -0.0, and -0.0f == 0f holds, so both land
        // here; a vertical pair divides a nonzero value by zero and yields positive or negative
        // infinity, which isInfinite catches.
        if (slope == 0f) {
            this.kind = LINE_KIND_HORIZONTAL;
        } else if (Float.valueOf(slope).isInfinite()) {
            this.kind = LINE_KIND_VERTICAL;
        } else {
            this.kind = LINE_KIND_DIAGONAL;
        }
    }

    /**
     * Returns the shared center object, so a later call overwrites the value an earlier caller
     * still holds.
     */
    public PointF getCenter() {
        float cx = (endpoints[0].x + endpoints[1].x) / 2f;
        float cy = (endpoints[0].y + endpoints[1].y) / 2f;
        center.x = cx;
        center.y = cy;
        return center;
    }

    public void setEndpoints(PointF p0, PointF p1) {
        endpoints[0] = p0;
        endpoints[1] = p1;
    }

    public void updateEndpoints(PointF p0, PointF p1) {
        endpoints[0] = p0;
        endpoints[1] = p1;

        // Kind stays as the constructor set it: only diagonal lines re-solve both terms,
        // horizontal lines take their intercept from the first endpoint, and vertical lines reset
        // slope to positive infinity whatever sign the constructor produced.
        if (kind == LINE_KIND_DIAGONAL) {
            float x0 = endpoints[0].x;
            float y0 = endpoints[0].y;
            float x1 = endpoints[1].x;
            float y1 = endpoints[1].y;
            Pair<Float, Float> solved = solveLine(x0, y0, x1, y1);
            slope = solved.first;
            intercept = solved.second;
        } else if (kind == LINE_KIND_HORIZONTAL) {
            intercept = endpoints[0].y;
        } else if (kind == LINE_KIND_VERTICAL) {
            slope = Float.POSITIVE_INFINITY;
        }
    }

    /**
     * Shifting y = s·x + i right by d gives y = s·(x − d) + i, so the intercept drops by s·d; for
     * slope 2 and d 3 it drops by 6 while the diagonal's endpoints stay put.
     */
    public void moveX(float d, boolean apply) {
        if (kind == LINE_KIND_DIAGONAL) {
            intercept -= slope * d;
        } else {
            endpoints[0].x += d;
            endpoints[1].x += d;
        }

        if (apply) {
            if (owner != null) {
                ((QuadrilateralShape) owner).refresh();
            }
        }
    }

    /**
     * Raising a diagonal line by d only adds d to its intercept; other kinds move both endpoints
     * instead.
     */
    public void moveY(float d, boolean apply) {
        if (kind == LINE_KIND_DIAGONAL) {
            intercept += d;
        } else {
            endpoints[0].y += d;
            endpoints[1].y += d;
        }

        if (apply) {
            if (owner != null) {
                ((QuadrilateralShape) owner).refresh();
            }
        }
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();

        writer.name("Id");
        writer.value(id);

        writer.name("Point");
        writer.beginArray();

        writer.beginObject();
        writer.name("Id");
        writer.value(anchors[0].id);
        writer.endObject();

        writer.beginObject();
        writer.name("Id");
        writer.value(anchors[1].id);
        writer.endObject();

        writer.endArray();

        // Relation types other than parent (1) and neighbor (2) throw, so only the two forms
        // ShapeLayout reads are ever written.
        if (relation != null) {
            writer.name("Relation");
            int relType = relation.type;
            writer.beginObject();
            if (relType == LINE_REL_PARENT) {
                writer.name("Parent");
            } else if (relType == LINE_REL_NEIGHBOR) {
                writer.name("Neighbor");
            } else {
                throw new IllegalArgumentException("");
            }
            writer.beginObject();
            writer.name("Id");
            writer.value(relation.targetId);
            writer.endObject();
            writer.endObject();
        }

        writer.endObject();
    }

    /**
     * For (0, 1) and (2, 5) the slope is (1 − 5)/(0 − 2) = 2 and the intercept is (0·5 − 2·1)/(0 −
     * 2) = 1, so the line passes through both points.
     */
    public static Pair<Float, Float> solveLine(float x0, float y0, float x1, float y1) {
        float s = (y0 - y1) / (x0 - x1);
        float i = (x0 * y1 - x1 * y0) / (x0 - x1);
        return new Pair<>(s, i);
    }

    public interface LineHost {
    }
}
