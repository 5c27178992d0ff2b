/*
 * Reads a FilterPipe as its second argument and works on it in two steps, both reaching the record
 * view through the skin task's holder chain. It first hands the view's current beauty filters to
 * removeFilters with a RemoveSkinFilterCallback. It then calls applyPlasticFace with a kind-1
 * FilterForwardCallback, which stores the returned filter as the plastic filter.
 */
package db;

import kotlin.jvm.functions.Function2;

import app.video.FilterPipeHelpersKt;

import com.fenvaro.tucamera.views.record.PlasticResetClickListener;
import com.fenvaro.tucamera.views.record.SkinFilterTask;
import com.lorvinia.pulse.filter.FilterPipe;

public final class SkinFilterPipeline implements Function2 {
    public final SkinFilterTask holder;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FilterPipeHelpersKt.removeFilters((FilterPipe) obj2, this.holder.holder.recordView.beautyParams.getFilters(), new RemoveSkinFilterCallback(this.holder));
        // Kind 1 selects FilterForwardCallback's SkinFilterTask path. Kind 0 would cast this
        // holder to RecordView and throw.
        FilterPipeHelpersKt.applyPlasticFace((FilterPipe) obj2, new FilterForwardCallback(this.holder, 1));
        return null;
    }

    public SkinFilterPipeline(SkinFilterTask holder) {
        this.holder = holder;
    }

    // The dialog listener hands itself over.
    public SkinFilterPipeline(PlasticResetClickListener listener) {
        this(new SkinFilterTask(listener));
    }
}
