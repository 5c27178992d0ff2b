package app.editor.contract;

/** The host's listener behind a panel's callbacks, as the activity builds it. */
public interface OnPosterCellListener {
    void onCellSelected(app.editor.item.ShapeEditor cell, boolean selected);
}
