/*
 * Removes each Filter it is invoked with from the record view's beauty parameters and returns
 * null. A non-Filter argument throws ClassCastException at the cast.
 */
package db;

import kotlin.jvm.functions.Function1;

import com.fenvaro.tucamera.views.record.RecordView;
import com.lorvinia.pulse.filter.Filter;

public final class ClearFilterCallback implements Function1 {
    public final RecordView view;

    @Override
    public final Object invoke(Object obj) {
        Filter filter = (Filter) obj;
        this.view.beautyParams.removeFilter(filter);
        return null;
    }

    public ClearFilterCallback(RecordView view) {
        this.view = view;
    }
}
