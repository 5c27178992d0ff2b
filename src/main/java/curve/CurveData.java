package curve;

import java.util.List;

import app.curve.CurveController;
import app.curve.CurvePoint;

/**
 * One tone curve as the curves panel hands it over: its control points and the channel they
 * shape.
 */
public final class CurveData {
    public List<CurvePoint> controlPoints;
    public CurveController.CurveChannel channel = CurveController.CurveChannel.RGB;
}
