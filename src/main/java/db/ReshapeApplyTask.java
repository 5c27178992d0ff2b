package db;

import app.video.BeautyParams;
import app.video.FilterPipeHelpersKt;

import com.fenvaro.tucamera.views.record.RecordView;
import com.lorvinia.pulse.filter.FilterPipe;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Sent after a reshape value changed: the reshape filter is kept only while some reshape value is
 * set, and it gets the record view's current reshape parameters.
 */
public final class ReshapeApplyTask implements Function2 {
    public final RecordView view;

    public ReshapeApplyTask(RecordView view) {
        this.view = view;
    }

    @Override
    public final Object invoke(Object receiver, Object pipeObject) {
        FilterPipe pipeline = (FilterPipe) pipeObject;
        BeautyParams params = view.beautyParams;
        FilterPipeHelpersKt.setReshapeEnabled(pipeline, params.hasReshapeValues(), filter -> {
            params.applyReshapeParams(filter);
            return Unit.INSTANCE;
        });
        return null;
    }
}
