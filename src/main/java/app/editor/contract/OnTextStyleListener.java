package app.editor.contract;

import android.text.Layout;

/** The host's listener behind a panel's callbacks, as the activity builds it. */
public interface OnTextStyleListener {
    void onStrokeColorChanged(int color);
    void onStrokeWidthChanged(int width);
    void onTextColorChanged(int color);
    void onBackgroundColorChanged(int color);
    void onAlignmentChanged(Layout.Alignment alignment);
    void onShadowColorChanged(int color);
    void onShadowDxChanged(int offset);
    void onShadowDyChanged(int offset);
}
