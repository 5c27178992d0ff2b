/*
 * Stores each Filter it is invoked with as the record view's plastic filter and returns null.
 * FilterPipeline passes it to applyPlasticFace.
 */
package db;

import kotlin.jvm.functions.Function1;

import com.fenvaro.tucamera.views.record.RecordView;
import com.lorvinia.pulse.filter.Filter;

public final class ReplaceFilterCallback implements Function1 {
    public final RecordView view;

    @Override
    public final Object invoke(Object obj) {
        Filter filter = (Filter) obj;
        this.view.beautyParams.setPlasticFilter(filter);
        return null;
    }

    public ReplaceFilterCallback(RecordView view) {
        this.view = view;
    }
}
