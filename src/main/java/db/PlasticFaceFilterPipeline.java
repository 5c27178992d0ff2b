/*
 * Resets the plastic-face stage of the FilterPipe second argument in two steps. First, the record
 * view's current beauty filters go to removeFilters with a kind-0 FilterForwardCallback, which
 * removes each filter it is called with. Then the PlasticFace default entry is updated through a
 * SetPlasticFaceCallable carrying the pipe, that entry and a SetFilterCallback.
 */
package db;

import kotlin.jvm.functions.Function2;

import app.video.FaceBeautyDefaults;
import app.video.FilterPipeHelpersKt;
import app.video.SetPlasticFaceCallable;

import com.fenvaro.tucamera.views.record.RecordView;
import com.lorvinia.pulse.filter.FilterPipe;

import org.lasque.tusdkpulse.core.seles.SelesParameters;

public final class PlasticFaceFilterPipeline implements Function2 {
    public final RecordView view;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FilterPipe updatePlasticFace = (FilterPipe) obj2;
        FilterPipeHelpersKt.removeFilters(updatePlasticFace, this.view.beautyParams.getFilters(), new FilterForwardCallback(this.view, 0));
        SetFilterCallback setFilterCallback = new SetFilterCallback(this.view);
        // With no PlasticFace entry in FaceBeautyDefaults the lookup is null, so only the removal
        // step above takes effect.
        Integer num = FaceBeautyDefaults.filterModelDefaults.get(SelesParameters.FilterModel.PlasticFace);
        if (num != null) {
            FilterPipeHelpersKt.updateFilter(updatePlasticFace, num, new SetPlasticFaceCallable(updatePlasticFace, num, setFilterCallback), 2);
        }
        return null;
    }

    public PlasticFaceFilterPipeline(RecordView view) {
        this.view = view;
    }
}
