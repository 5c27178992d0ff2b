package editor.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Finishes text input on the IME done action or the enter key.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final EditorPanel owner;

    public EditorActionListener(EditorPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // 6 is EditorInfo.IME_ACTION_DONE and 0 is IME_ACTION_UNSPECIFIED, which an enter key
        // reports. Every action is consumed.
        if (actionId == 6 || actionId == 0) {
            owner.finishTextInput();
        }
        return true;
    }
}
