package app.editor.contract;

/** The host's listener behind a panel's callbacks, as the activity builds it. */
public interface OnBackgroundListener {
    void onClose();

    void onBlurChanged(int radius);

    void onColorSelected(int color, int position);
}
