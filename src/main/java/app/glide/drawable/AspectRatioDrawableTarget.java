/*
 * A Glide ImageView target that shows each drawable and then resizes the view so its height
 * matches the drawable's aspect ratio at the view's current width. setResource shows the drawable
 * at once and posts the resize to run later. The resize is skipped if the view holds a different
 * drawable by then.
 */
package app.glide.drawable;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

public final class AspectRatioDrawableTarget extends DrawableImageViewTarget {
    // Sets the view's height so that it keeps the drawable's aspect ratio at the view's current width
    public static void applyAspectRatio(AspectRatioDrawableTarget target, Drawable drawable) {
        int width = target.view.getWidth();
        if (drawable != null) {
            // Example: a 400x200 drawable gives a ratio of 2.0, so a view 600 pixels wide gets a
            // height of 300.
            float aspectRatio = (((float) drawable.getIntrinsicWidth()) * 1.0f) / ((float) drawable.getIntrinsicHeight());
            ViewGroup.LayoutParams layoutParams = target.view.getLayoutParams();
            layoutParams.height = (int) (((float) width) / aspectRatio);
            target.view.setLayoutParams(layoutParams);
        }
        // Sets the resource again through the superclass, even when the drawable is null and no
        // resize took place.
        target.superSetResource(drawable);
    }

    @Override
    public void setResource(Drawable drawable) {
        super.setResource(drawable);
        view.post(() -> {
            if (view.getDrawable() == drawable) {
                applyAspectRatio(this, drawable);
            }
        });
    }

    public AspectRatioDrawableTarget(ImageView imageView) {
        super(imageView);
    }

    private void superSetResource(Drawable drawable) {
        super.setResource(drawable);
    }
}
