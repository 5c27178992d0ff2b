/*
 * Passes the FilterPipe second argument to applyPlasticFace with a ReplaceFilterCallback, so the
 * filter handed back becomes the record view's plastic filter. The first argument is unused.
 */
package db;

import kotlin.jvm.functions.Function2;

import app.video.FilterPipeHelpersKt;

import com.fenvaro.tucamera.views.record.RecordView;
import com.lorvinia.pulse.filter.FilterPipe;

public final class FilterPipeline implements Function2 {
    public final RecordView view;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FilterPipeHelpersKt.applyPlasticFace((FilterPipe) obj2, new ReplaceFilterCallback(this.view));
        return null;
    }

    public FilterPipeline(RecordView view) {
        this.view = view;
    }
}
