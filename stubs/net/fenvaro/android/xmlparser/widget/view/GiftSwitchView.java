// Stand-in for the maker's promotion SDK (not served): the gift icon of toolbars and bottom bars,
// which here shows its one image and switches none.
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.DefaultLifecycleObserver;

/**
 * Callers add it as an observer of their lifecycle; the stand-in reacts to no lifecycle event.
 */
public class GiftSwitchView extends AppCompatImageView implements DefaultLifecycleObserver {

    public GiftSwitchView(Context context) {
        super(context);
    }

    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The stand-in starts no image switching, so it has nothing to stop.
     */
    public void release() {
    }
}
