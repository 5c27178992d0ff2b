package db;

import app.video.FaceBeautyDefaults;
import app.video.FilterPipeHelpersKt;

import com.lorvinia.pulse.filter.FilterPipe;

import kotlin.jvm.functions.Function2;

import org.lasque.tusdkpulse.core.seles.SelesParameters;

/**
 * Stateless shared INSTANCE, run when the skin preset is cleared. It empties the SkinFace slot and
 * leaves the pipe untouched when the map has no slot for it.
 */
public final class ClearBeautyAction implements Function2 {
    public static final ClearBeautyAction INSTANCE = new ClearBeautyAction();

    @Override
    public final Object invoke(Object receiver, Object pipeObject) {
        FilterPipe pipeline = (FilterPipe) pipeObject;
        Integer filterIndex = FaceBeautyDefaults.filterModelDefaults.get(SelesParameters.FilterModel.SkinFace);
        if (filterIndex != null) {
            FilterPipeHelpersKt.removeFilter(pipeline, filterIndex, null);
        }
        return null;
    }
}
