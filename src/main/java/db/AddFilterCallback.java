/*
 * Adds each Filter it is invoked with to the record view's beauty parameters and returns null. A
 * non-Filter argument throws ClassCastException at the cast.
 */
package db;

import kotlin.jvm.functions.Function1;

import com.fenvaro.tucamera.views.record.RecordView;
import com.lorvinia.pulse.filter.Filter;

public final class AddFilterCallback implements Function1 {
    public final RecordView view;

    @Override
    public final Object invoke(Object obj) {
        Filter filter = (Filter) obj;
        view.beautyParams.addFilter(filter);
        return null;
    }

    public AddFilterCallback(RecordView view) {
        this.view = view;
    }
}
