package app.editor.contract;

/** The host's listener behind a panel's callbacks, as the activity builds it. */
public interface OnSplicingCellListener {
    void onCellSelected(app.editor.item.CanvasView cell, boolean selected);
}
