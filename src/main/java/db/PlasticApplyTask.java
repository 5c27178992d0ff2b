package db;

import app.video.BeautyParams;
import app.video.FilterPipeHelpersKt;

import com.fenvaro.tucamera.views.record.RecordView;
import com.lorvinia.pulse.filter.FilterPipe;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Sent after a face plastic value changed: the plastic face filter, when the pipe holds one, gets
 * the record view's current plastic parameters.
 */
public final class PlasticApplyTask implements Function2 {
    public final RecordView view;

    public PlasticApplyTask(RecordView view) {
        this.view = view;
    }

    @Override
    public final Object invoke(Object receiver, Object pipeObject) {
        FilterPipe pipeline = (FilterPipe) pipeObject;
        BeautyParams params = view.beautyParams;
        FilterPipeHelpersKt.applyPlasticFace(pipeline, filter -> {
            params.applyFacePlasticParams(filter);
            return Unit.INSTANCE;
        });
        return null;
    }
}
