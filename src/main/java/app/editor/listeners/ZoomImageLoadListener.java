package app.editor.listeners;

import android.graphics.Bitmap;

import com.fenvaro.lib.photos.editor.activity.ZoomImageActivity;

import app.cachekey.LoadException;

import app.request.LoadCallback;

import app.scaleview.ImageSource;

public final class ZoomImageLoadListener implements LoadCallback<Bitmap> {

    public final ZoomImageActivity activity;

    public ZoomImageLoadListener(ZoomImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap resource) {
        // The loading indicator is hidden on both success and failure.
        activity.hideLoading();
        activity.imageView.setImage(new ImageSource(resource));
    }

    @Override
    public void onLoadFailed(LoadException e) {
        // On failure the view keeps whatever image it already had.
        activity.hideLoading();
    }
}
