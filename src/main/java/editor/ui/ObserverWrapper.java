/*
 * Routes LiveData emissions by kind. Kinds 0 and 1 treat target as a Kotlin function and pass it
 * the value. Any other kind treats target as the photos fragment and the value as a timeline type,
 * records that type and reloads the fragment's media.
 */
package editor.ui;

import androidx.lifecycle.Observer;

import app.detail.DetailBaseFragment;
import app.observer.PhotosFragment;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * LiveData observer that forwards a change to a callback or to a photos fragment, selected by kind.
 */
public final class ObserverWrapper implements Observer {
    public final int kind;
    public final Object target;

    public ObserverWrapper(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0: {
                Function1 callback = (Function1) target;
                int dCount = CutoutFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 1: {
                Function1 callback = (Function1) target;
                int dCount = DetailBaseFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            default: {
                PhotosFragment fragment = (PhotosFragment) target;
                Integer nValue = (Integer) value;
                int nCount = PhotosFragment.initialIndex;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The type is copied only when it differs, but loadMedia runs on every emission: a
                // repeated value of 2 when timeLineType is already 2 still reloads. A null value
                // reaches the not-null check and throws.
                if (nValue == null || fragment.timeLineType != nValue.intValue()) {
                    Intrinsics.checkNotNullExpressionValue(nValue, "it");
                    fragment.timeLineType = nValue.intValue();
                }

                fragment.loadMedia();
                return;
            }
        }
    }
}
