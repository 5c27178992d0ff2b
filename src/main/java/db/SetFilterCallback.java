/*
 * Stores each Filter it is invoked with as the record view's plastic filter and returns null.
 * PlasticFaceFilterPipeline wraps it in a SetPlasticFaceCallable.
 */
package db;

import kotlin.jvm.functions.Function1;

import com.fenvaro.tucamera.views.record.RecordView;
import com.lorvinia.pulse.filter.Filter;

public final class SetFilterCallback implements Function1 {
    public final RecordView view;

    public SetFilterCallback(RecordView view) {
        this.view = view;
    }

    @Override
    public final Object invoke(Object obj) {
        Filter filter = (Filter) obj;
        this.view.beautyParams.setPlasticFilter(filter);
        return null;
    }
}
