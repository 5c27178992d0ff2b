// Stand-in for the TuSDK camera SDK's RegionDefaultHandler (the SDK is not served here): the
// region of a ratio in the wrap size, full width (or full height where the ratio is wider than
// the wrap), starting at the top offset, and pushed up where it would run off the bottom.
package org.lasque.tusdkpulse.impl.view.widget;

import android.graphics.RectF;

import org.lasque.tusdkpulse.core.struct.TuSdkSize;

public class RegionDefaultHandler implements RegionHandler {
    private TuSdkSize wrapSize;
    private float offsetTopPercent;
    private RectF region = new RectF(0f, 0f, 1f, 1f);

    @Override
    public void setWrapSize(TuSdkSize size) {
        wrapSize = size == null ? null : size.copy();
    }

    @Override
    public TuSdkSize getWrapSize() {
        return wrapSize;
    }

    @Override
    public void setOffsetTopPercent(float percent) {
        offsetTopPercent = percent;
    }

    public RectF getRegion() {
        return new RectF(region);
    }

    @Override
    public RectF changeWithRatio(float ratio, RegionChangerListener listener) {
        RectF rect = new RectF(0f, 0f, 1f, 1f);
        if (wrapSize != null && wrapSize.width > 0 && wrapSize.height > 0 && ratio > 0f) {
            // The height, as a fraction of the wrap's, of a full-width region of that ratio.
            float height = wrapSize.width / ratio / wrapSize.height;
            if (height <= 1f) {
                float top = Math.max(0f, Math.min(offsetTopPercent, 1f - height));
                rect.set(0f, top, 1f, top + height);
            } else {
                float width = 1f / height;
                float left = (1f - width) / 2f;
                rect.set(left, 0f, left + width, 1f);
            }
        }
        region = rect;
        if (listener != null) {
            listener.onRegionChanged(new RectF(rect));
        }
        return new RectF(rect);
    }
}
