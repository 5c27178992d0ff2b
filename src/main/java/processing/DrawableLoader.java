/*
 * Loads an image URL into a Drawable through Glide at a fixed 1500 by 1500 and blocks the calling
 * thread until the result arrives. Failures and interruption are printed and yield null.
 */
package processing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.concurrent.ExecutionException;

import com.bumptech.glide.Glide;

import app.edit.ResultTask;

import com.bumptech.glide.request.FutureTarget;

import imaging.ImageRequestOptions;

public final class DrawableLoader extends ResultTask {
    public Context context;
    public String url;

    public DrawableLoader(Context context, String url) {
        this.url = url;
        this.context = context;
    }

    @Override // app.edit.ResultTask
    public final Object computeResult() {
        ImageRequestOptions options = ImageRequestOptions.create().overrideSize(1500, 1500);
        // A null or empty url is loaded as a null model rather than as the string.
        FutureTarget<Drawable> future = TextUtils.isEmpty(this.url) ? Glide.with(this.context).asDrawable().load((String) null).apply(options).submit() : Glide.with(this.context).asDrawable().load(this.url).apply(options).submit();
        Drawable drawable = null;
        try {
            drawable = future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        return drawable;
    }
}
