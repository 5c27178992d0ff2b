// Stand-in for the TuSDK camera SDK's RegionHandler (the SDK is not served here): the part of a
// wrapping view that the preview takes, as fractions (0..1) of its width and height.
package org.lasque.tusdkpulse.impl.view.widget;

import android.graphics.RectF;

import org.lasque.tusdkpulse.core.struct.TuSdkSize;

public interface RegionHandler {
    void setWrapSize(TuSdkSize size);

    TuSdkSize getWrapSize();

    void setOffsetTopPercent(float percent);

    /** Fits a region of that width to height ratio into the wrap size and tells the listener. */
    RectF changeWithRatio(float ratio, RegionChangerListener listener);

    interface RegionChangerListener {
        void onRegionChanged(RectF rect);
    }
}
