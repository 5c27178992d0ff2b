package app.editor.contract;

/** The host's listener behind a panel's callbacks, as the activity builds it. */
public interface OnBrushListener {
    /** The draw panel's tool (BrushLayer type), mode (1 the eraser) or size changed. */
    void onBrushChanged(int type, int mode, int size);

    /** The text brush's text changed, with the panel's tool, mode and size. */
    void onPatternBrushChanged(String pattern, int type, int mode, int size);

    /** The panel's OK: the strokes stay on the layer and drawing ends. */
    void onBrushFinished();

    /** true empties the current strokes; false brings the saved ones back. */
    void onClearToggled(boolean clear);

    /** The size preview at scale of the bar's range; reset shows it again, recentred. */
    void onBrushSizePreview(float scale, boolean reset);

    /** Picking the brush colour from the image starts or ends. */
    void onPickModeChanged(boolean enabled);
}
