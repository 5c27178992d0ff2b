/*
 * Stores each Filter it is invoked with as the plastic filter of the record view reached through
 * the effect task's holder. EffectFilterPipeline passes it to applyPlasticFace.
 */
package db;

import kotlin.jvm.functions.Function1;

import com.fenvaro.tucamera.views.record.EffectFilterTask;
import com.lorvinia.pulse.filter.Filter;

public final class ReplaceEffectFilterCallback implements Function1 {
    public final EffectFilterTask holder;

    @Override
    public final Object invoke(Object obj) {
        Filter filter = (Filter) obj;
        this.holder.holder.recordView.beautyParams.setPlasticFilter(filter);
        return null;
    }

    public ReplaceEffectFilterCallback(EffectFilterTask holder) {
        this.holder = holder;
    }
}
