// Stand-in for the maker's promotion SDK (not served): the gift entry of toolbars and bottom bars,
// which here shows its word and switches no images.
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.DefaultLifecycleObserver;

import net.fenvaro.promotionsdk.R;

/**
 * Callers add it as an observer of their lifecycle; the stand-in reacts to no lifecycle event.
 */
public class GiftSwitchView extends AppCompatTextView implements DefaultLifecycleObserver {

    public GiftSwitchView(Context context) {
        this(context, null);
    }

    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        if (getText().length() == 0) {
            setText(R.string.promotion_gift_description);
        }
    }

    /**
     * The stand-in starts no image switching, so it has nothing to stop.
     */
    public void release() {
    }
}
