/*
 * Receives the result of a Glide bitmap load for the zoom screen. The loading indicator is hidden
 * whether the load succeeds or fails, and on success the bitmap is wrapped in an ImageSource and
 * handed to the subsampling image view.
 */
package app.editor.listeners;

import android.graphics.Bitmap;

import com.fenvaro.lib.photos.editor.activity.ZoomImageActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.scaleview.ImageSource;

public final class ZoomImageLoadListener implements RequestListener<Bitmap> {

    public final ZoomImageActivity activity;

    public ZoomImageLoadListener(ZoomImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        activity.hideLoading();
        activity.imageView.setImage(new ImageSource(resource));
        // Returning false lets Glide carry on with its normal handling, such as delivering the
        // resource to the target.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        activity.hideLoading();
        // On failure the view is left without an image, and only the loading indicator is hidden.
        return false;
    }
}
