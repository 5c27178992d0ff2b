/*
 * Removes each Filter it is invoked with from the beauty parameters of the record view reached
 * through the effect task's holder. Returns null; a non-Filter argument throws ClassCastException.
 */
package db;

import kotlin.jvm.functions.Function1;

import com.fenvaro.tucamera.views.record.EffectFilterTask;
import com.lorvinia.pulse.filter.Filter;

public final class RemoveEffectFilterCallback implements Function1 {
    public final EffectFilterTask holder;

    @Override
    public final Object invoke(Object obj) {
        Filter filter = (Filter) obj;
        this.holder.holder.recordView.beautyParams.removeFilter(filter);
        return null;
    }

    public RemoveEffectFilterCallback(EffectFilterTask holder) {
        this.holder = holder;
    }
}
