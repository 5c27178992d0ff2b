/*
 * Consumer that takes a Uri and launches a share for it as a one-element list, passing "single",
 * 101 and true. This happens only when a ShapeProvider instance exists and has an engine;
 * otherwise the value is dropped with no feedback.
 */
package db;

import android.net.Uri;

import share.ShareLauncher;

import com.fenvaro.tucamera.views.record.RecordView;

import java.util.Collections;

import providers.ShapeProvider;

import io.reactivex.rxjava3.functions.Consumer;

public final class ShareResultConsumer implements Consumer {
    public final RecordView view;

    @Override
    public final void accept(Object obj) {
        ShapeProvider provider = ShapeProvider.getInstance();
        // A null provider short-circuits the check, so getEngine is never called on null.
        if (provider != null && provider.getEngine() != null) {
            ShareLauncher.launch(view.activity, Collections.singletonList((Uri) obj), "single", 101, true);
        }
    }

    public ShareResultConsumer(RecordView view) {
        this.view = view;
    }
}
