/*
 * Stores each Filter it is invoked with as the record view's skin filter and returns null.
 * SkinFaceFilterLoader hands it to insertFilter.
 */
package db;

import kotlin.jvm.functions.Function1;

import com.fenvaro.tucamera.views.record.RecordView;
import com.lorvinia.pulse.filter.Filter;

public final class SetEffectFilterCallback implements Function1 {
    public final RecordView view;

    public SetEffectFilterCallback(RecordView view) {
        this.view = view;
    }

    @Override
    public final Object invoke(Object obj) {
        Filter filter = (Filter) obj;
        this.view.beautyParams.setSkinFilter(filter);
        return null;
    }
}
