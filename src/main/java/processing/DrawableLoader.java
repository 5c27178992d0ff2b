package processing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.concurrent.ExecutionException;

import com.bumptech.glide.Glide;

import app.edit.ResultTask;

import u3.d_2;
import u3.g_2;
import u3.i_2;

/**
 * Loads a drawable bounded to 1500 by 1500, blocking the calling thread until done.
 */
public final class DrawableLoader extends ResultTask {
    public Context context;
    public String url;

    public DrawableLoader(Context context, String url) {
        this.url = url;
        this.context = context;
    }

    @Override // app.edit.ResultTask
    public final Object computeResult() {
        i_2 options = i_2.O().w(1500, 1500);
        // A null or empty url takes a separate request path instead of load(url).
        d_2<Drawable> future = TextUtils.isEmpty(this.url) ? Glide.with(this.context).asDrawable().W(null).apply(options).submit() : Glide.with(this.context).asDrawable().load(this.url).apply(options).submit();
        Drawable drawable = null;
        try {
            drawable = (Drawable) ((g_2) future).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        // Null when the load fails or the wait is interrupted.
        return drawable;
    }
}
