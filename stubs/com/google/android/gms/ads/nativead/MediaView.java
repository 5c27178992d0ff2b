// Stand-in for Google Mobile Ads' MediaView (the SDK is not served here): it shows the content's main image, if any.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

/**
 * Shows only the content's main image in an ImageView and never plays video, unlike the SDK's
 * MediaView.
 */
public final class MediaView extends FrameLayout {

    private ImageView imageView;
    private ImageView.ScaleType scaleType;

    public MediaView(Context context) {
        super(context);
    }

    public void setMediaContent(MediaContent mediaContent) {
        Drawable image = mediaContent == null ? null : mediaContent.getMainImage();
        if (image == null) {
            if (imageView != null) {
                removeView(imageView);
                imageView = null;
            }
            return;
        }
        if (imageView == null) {
            imageView = new ImageView(getContext());
            if (scaleType != null) {
                imageView.setScaleType(scaleType);
            }
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        imageView.setImageDrawable(image);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        if (imageView != null && scaleType != null) {
            imageView.setScaleType(scaleType);
        }
    }
}
