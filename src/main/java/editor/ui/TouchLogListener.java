/*
 * Touch listener that reads the event's action, discards it and never consumes the event.
 */
package editor.ui;

import android.view.MotionEvent;
import android.view.View;

public final class TouchLogListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        event.getAction();
        return false;
    }
}
