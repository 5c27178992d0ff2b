/*
 * Removes each Filter it is invoked with from the beauty parameters of the record view reached
 * through the skin task's holder. SkinFilterPipeline passes it to removeFilters.
 */
package db;

import kotlin.jvm.functions.Function1;

import com.fenvaro.tucamera.views.record.SkinFilterTask;
import com.lorvinia.pulse.filter.Filter;

public final class RemoveSkinFilterCallback implements Function1 {
    public final SkinFilterTask holder;

    @Override
    public final Object invoke(Object obj) {
        Filter filter = (Filter) obj;
        this.holder.holder.recordView.beautyParams.removeFilter(filter);
        return null;
    }

    public RemoveSkinFilterCallback(SkinFilterTask holder) {
        this.holder = holder;
    }
}
