/*
 * Hands the FilterPipe second argument and the record view's current beauty filters to
 * removeFilters. The ClearFilterCallback it passes removes from those parameters any filter it is
 * called with.
 */
package db;

import kotlin.jvm.functions.Function2;

import app.video.FilterPipeHelpersKt;

import com.fenvaro.tucamera.views.record.RecordView;
import com.lorvinia.pulse.filter.FilterPipe;

public final class ClearFilterPipeline implements Function2 {
    public final RecordView view;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FilterPipeHelpersKt.removeFilters((FilterPipe) obj2, this.view.beautyParams.getFilters(), new ClearFilterCallback(this.view));
        return null;
    }

    public ClearFilterPipeline(RecordView view) {
        this.view = view;
    }
}
