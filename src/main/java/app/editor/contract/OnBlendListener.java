package app.editor.contract;

import app.brush.BitmapStyle;

/** The host's listener behind a panel's callbacks, as the activity builds it. */
public interface OnBlendListener {
    void onModeChanged(int mode, int eraseType);
    void onAlphaChanged(int alpha);
    void onEraseStart(int eraseType);
    void onBlendModeSelected(BitmapStyle info);
    void onStrokeWidthChanged(int width);
    void onPanelToggled(boolean editing);
}
