package app.editor.contract;

/** The host's listener behind a panel's callbacks, as the activity builds it. */
public interface OnCategoryListener {
    void onBorderClick();
    void onFreeLayoutClick();
    void onCollageLayoutClick();
    void onEditPanelClick();
    void onPosterLayoutClick(boolean show);
    void onRatioClick();
    void onSplicingLayoutClick(boolean show);
}
