package app.editor.layer;

import app.curve.CurveController;
import app.edit.EditorCallback;
import curve.CurveData;
import session.ProcessingSession;

/**
 * The white balance and curve settings of the image being adjusted. A change while the panel's
 * slider moves only previews; render draws the committed settings.
 */
public final class AdjustLayer {
    public final EditorCallback listener;
    public float temperature;
    /**
     * 10 is the full strength a reset returns to.
     */
    public float intensity = 10.0F;
    public boolean editable = true;
    /**
     * True while the settings shown are a preview that is not committed yet.
     */
    public boolean previewing;
    /**
     * The curve the panel edits, and the channel applyCurve takes it for.
     */
    public CurveData curveData = new CurveData();
    public CurveController.CurveChannel curveChannel = CurveController.CurveChannel.RGB;
    /**
     * The settings of the last curve change, with the curve's index.
     */
    public int curveIndex;
    public ProcessingSession.Params curveParams;

    public AdjustLayer(EditorCallback listener) {
        this.listener = listener;
    }

    public void setTemperature(float value) {
        temperature = value;
    }

    public void setIntensity(float value) {
        intensity = value;
    }

    public void setEditable(boolean value) {
        editable = value;
    }

    /**
     * Takes a curve change; an uncommitted one previews.
     */
    public void updateCurve(int index, boolean committed, ProcessingSession.Params params) {
        curveIndex = index;
        curveParams = params;
        previewing = !committed;
        update();
    }

    /**
     * Takes the curve for the channel and draws it.
     */
    public void applyCurve(CurveController.CurveChannel channel, CurveData data) {
        curveChannel = channel;
        curveData = data;
        render();
    }

    /**
     * Shows the current settings, previewed or not.
     */
    public void update() {
        if (listener != null) {
            listener.invalidate();
        }
    }

    /**
     * Draws the committed settings: the preview ends.
     */
    public void render() {
        previewing = false;
        update();
    }
}
