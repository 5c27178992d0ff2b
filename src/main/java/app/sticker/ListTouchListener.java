/*
 * Ends select mode in the custom sticker grid when a touch is released on the grid, clearing every
 * item's selection and redrawing.
 */
package app.sticker;

import android.view.MotionEvent;
import android.view.View;

public final class ListTouchListener implements View.OnTouchListener {

    public final CustomStickerFragment fragment;

    public ListTouchListener(CustomStickerFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // A release that an item already handled only resets isTouchHandled, so the next
                // plain release ends select mode.
                if (fragment.isSelectMode && !fragment.isTouchHandled) {
                    fragment.setItemsSelectable(false);
                    fragment.adapter.setItems(fragment.customStickers);
                    fragment.isSelectMode = false;
                    // Only a release that ends select mode is consumed; every other event passes
                    // through.
                    ret = true;
                } else if (fragment.isTouchHandled) {
                    fragment.isTouchHandled = false;
                }
                break;
        }

        return ret;
    }
}
