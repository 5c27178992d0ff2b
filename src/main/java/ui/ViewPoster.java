package ui;

import android.view.View;

import kotlin.jvm.functions.Function1;

/**
 * Runs an action with a view once the view's message queue gets to it, so the view is laid out.
 */
public final class ViewPoster {
    private ViewPoster() {
    }

    public static void post(final View view, final Function1<? super View, ?> action) {
        if (view == null || action == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                action.invoke(view);
            }
        });
    }
}
