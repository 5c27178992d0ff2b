package app.editor.contract;

/** The host's listener behind a panel's callbacks, as the activity builds it. */
public interface OnCollageCellListener {
    void onCellSelected(app.editor.item.CollageCell cell, boolean selected);
}
