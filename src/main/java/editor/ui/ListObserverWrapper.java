/*
 * Routes LiveData emissions by kind. Kinds 0, 1 and 2 treat target as a Kotlin function and pass
 * it the value unchanged, and these three branches behave the same. Every other kind treats target
 * as the search media fragment and shows the emitted result list.
 */
package editor.ui;

import androidx.lifecycle.Observer;

import app.gallery.media.BaseMediaFragment;
import app.search.SearchMediaFragment;
import com.fenvaro.photos.gallery.detail.LibCameraDetailActivity;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * LiveData observer that forwards a change to a callback or to the search media fragment, selected by kind.
 */
public final class ListObserverWrapper implements Observer {
    public final int kind;
    public final Object target;

    /**
     * target must match kind: a Function1 for kinds 0 to 2 and a SearchMediaFragment otherwise, or
     * the cast in onChanged fails.
     */
    public ListObserverWrapper(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0: {
                Function1 count = (Function1) target;
                int oCount = EditorToolFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(count, "$tmp0");
                count.invoke(value);
                return;
            }
            case 1: {
                Function1 count = (Function1) target;
                int oCount = LibCameraDetailActivity.DEFAULT_INT;
                Intrinsics.checkNotNullParameter(count, "$tmp0");
                count.invoke(value);
                return;
            }
            case 2: {
                Function1 count = (Function1) target;
                int oCount = BaseMediaFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(count, "$tmp0");
                count.invoke(value);
                return;
            }
            default: {
                SearchMediaFragment fragment = (SearchMediaFragment) target;
                List results = (List) value;
                int nCount = SearchMediaFragment.NO_VALUE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Here the emitted list must be non-null, since isEmpty is called on it. An empty
                // list turns the empty state on and is still stored and submitted to the adapter.
                fragment.setEmptyState(results.isEmpty());
                fragment.results = results;
                fragment.getAdapter().submitList(results);
                return;
            }
        }
    }
}
