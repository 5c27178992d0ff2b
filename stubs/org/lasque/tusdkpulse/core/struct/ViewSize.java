// Stand-in for the TuSDK camera SDK's ViewSize (the SDK is not served here): a view's laid-out size.
package org.lasque.tusdkpulse.core.struct;

import android.view.View;

public class ViewSize extends TuSdkSize {
    public ViewSize(int width, int height) {
        super(width, height);
    }

    /** The view's width and height as laid out (0 by 0 before layout), or null for no view. */
    public static ViewSize create(View view) {
        if (view == null) {
            return null;
        }
        return new ViewSize(view.getWidth(), view.getHeight());
    }
}
