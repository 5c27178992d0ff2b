package util.shape;

import app.brush.BrushPoint;

/**
 * The brush's point smoothing, the app half of BezierSpline (whose other constructors and methods
 * are GMS ads internals that R8 merged into it): a quadratic curve from midPoint over startPoint
 * to endPoint, moved on by one input point at a time.
 */
public final class StrokeSmoother {
    public BrushPoint startPoint;
    public BrushPoint endPoint;
    public BrushPoint tempPoint;
    public BrushPoint midPoint;

    public StrokeSmoother() {
        this.startPoint = new BrushPoint();
        this.endPoint = new BrushPoint();
        this.tempPoint = new BrushPoint();
        this.midPoint = new BrushPoint();
    }

    public final float average(float first, float second) {
        return (float) ((first + second) / 2.0);
    }

    /**
     * Advances the curve by one input point. Order matters: midPoint and startPoint copy the old
     * endPoint and tempPoint before those are overwritten.
     */
    public final void shiftControlPoints(BrushPoint point) {
        float pointX = point.x;
        float pointY = point.y;
        float pointWidth = point.width;

        midPoint.set(endPoint);
        startPoint.set(tempPoint);

        BrushPoint temp = endPoint;

        // endPoint becomes the halfway point between the previous raw point and the new one, e.g.
        // (0,0,w2) and (10,4,w4) give (5,2,w3); tempPoint then keeps the new raw point.
        float endX = average(tempPoint.x, pointX);
        float endY = average(tempPoint.y, pointY);
        float endWidth = average(tempPoint.width, pointWidth);

        temp.set(endX, endY, endWidth);

        tempPoint.set(pointX, pointY, pointWidth);
    }

    // quadratic curve from midPoint over startPoint to endPoint; the width changes linearly
    public final BrushPoint evaluateAt(double t) {
        // t=0 yields midPoint and t=1 yields endPoint; t=0.5 gives x=(from+2·control+end)/4. A new
        // BrushPoint is returned on each call.
        double fromX = midPoint.x;
        double controlX = startPoint.x;
        float fx = (float) ((controlX - fromX) * 2.0 * t
                + (endPoint.x - controlX * 2.0 + fromX) * t * t + fromX);

        double fromY = midPoint.y;
        double controlY = startPoint.y;
        float fy = (float) ((controlY - fromY) * 2.0 * t
                + (endPoint.y - controlY * 2.0 + fromY) * t * t + fromY);

        double fromWidth = midPoint.width;
        float fw = (float) ((endPoint.width - fromWidth) * t + fromWidth);

        BrushPoint value = new BrushPoint();
        value.set(fx, fy, fw);
        return value;
    }
}
