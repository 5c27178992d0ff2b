/*
 * Loads a Drawable through Glide with options chosen from the tint and type, blocking until it
 * arrives. It returns null if the load fails or is interrupted.
 */
package processing;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.concurrent.ExecutionException;

import com.bumptech.glide.Glide;

import app.edit.ResultTask;

import u3.g_2;
import u3.i_2;

public final class SizedDrawableLoader extends ResultTask {
    public Context context;
    public int tint;
    public String url;
    public int type;

    public SizedDrawableLoader(Context context, int type, String url, int tint) {
        this.url = url;
        this.type = type;
        this.context = context;
        this.tint = tint;
    }

    @Override // app.edit.ResultTask
    public final Object computeResult() {
        i_2 options;
        // A zero tint or type 5 takes the 1440 by 1440 options, and any other case builds options
        // from the tint and the constant 3.
        if (this.tint == 0 || this.type == 5) {
            options = i_2.O().w(1440, 1440);
        } else {
            // The sized options built here are discarded; only the transformation options are applied.
            i_2.O().w(800, 800);
            options = i_2.M(new eh.b_2(this.tint, 3));
        }
        Drawable drawable = null;
        try {
            // The url is passed as is, with no empty check, and the future is cast before get.
            drawable = (Drawable) ((g_2) Glide.with(this.context).asDrawable().load(this.url).apply(options).submit()).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        return drawable;
    }
}
