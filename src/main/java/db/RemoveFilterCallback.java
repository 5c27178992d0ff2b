/*
 * ApplyFilterPipeline passes this to insertFilter. Each Filter it is invoked with is added to the
 * beauty parameters of the image task's record view, and it returns null.
 */
package db;

import kotlin.jvm.functions.Function1;

import com.fenvaro.tucamera.views.record.ImageFilterTask;
import com.lorvinia.pulse.filter.Filter;

public final class RemoveFilterCallback implements Function1 {
    public final ImageFilterTask holder;

    @Override
    public final Object invoke(Object obj) {
        Filter filter = (Filter) obj;
        this.holder.recordView.beautyParams.addFilter(filter);
        return null;
    }

    public RemoveFilterCallback(ImageFilterTask holder) {
        this.holder = holder;
    }
}
