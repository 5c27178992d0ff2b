/*
 * Reads a FilterPipe as its second argument and works on it in two steps, both reaching the record
 * view through the task's holder chain. It first passes the view's current beauty filters to
 * removeFilters, with a callback that removes filters from the beauty parameters. It then calls
 * applyPlasticFace, whose callback stores the filter it gets as the plastic filter.
 */
package db;

import kotlin.jvm.functions.Function2;

import app.video.FilterPipeHelpersKt;

import com.fenvaro.tucamera.views.record.EffectFilterTask;
import com.fenvaro.tucamera.views.record.PlasticApplyClickListener;
import com.lorvinia.pulse.filter.FilterPipe;

public final class EffectFilterPipeline implements Function2 {
    public final EffectFilterTask holder;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FilterPipeHelpersKt.removeFilters((FilterPipe) obj2, this.holder.holder.recordView.beautyParams.getFilters(), new RemoveEffectFilterCallback(this.holder));
        FilterPipeHelpersKt.applyPlasticFace((FilterPipe) obj2, new ReplaceEffectFilterCallback(this.holder));
        return null;
    }

    public EffectFilterPipeline(EffectFilterTask holder) {
        this.holder = holder;
    }

    // The dialog listener hands itself over.
    public EffectFilterPipeline(PlasticApplyClickListener listener) {
        this(new EffectFilterTask(listener));
    }
}
