/*
 * Loads an image URL into a square Bitmap through Glide, blocking until the load finishes. It
 * returns the Bitmap, or null if the load fails or is interrupted.
 */
package processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.concurrent.ExecutionException;

import com.bumptech.glide.Glide;

import app.edit.ResultTask;

import com.bumptech.glide.request.FutureTarget;

import imaging.ImageRequestOptions;

public final class BitmapLoader extends ResultTask {
    public Context context;
    public int height;
    public String url;
    public int width;

    public BitmapLoader(Context context, String url, int size) {
        this.url = url;
        this.context = context;
        // One size fills both dimensions, so the request asks for a size by size bitmap.
        this.width = size;
        this.height = size;
    }

    @Override // app.edit.ResultTask
    public final Object computeResult() {
        ImageRequestOptions options = ImageRequestOptions.create().overrideSize(this.width, this.height);
        // TextUtils.isEmpty is true for both null and an empty string, and either case loads a
        // null model instead of the string.
        FutureTarget<Bitmap> future = TextUtils.isEmpty(this.url) ? Glide.with(this.context).asBitmap().load((String) null).apply(options).submit() : Glide.with(this.context).asBitmap().load(this.url).apply(options).submit();
        Bitmap bitmap = null;
        try {
            bitmap = future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        return bitmap;
    }
}
