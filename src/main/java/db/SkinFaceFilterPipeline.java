/*
 * Updates the default SkinFace entry of the FilterPipe second argument via updateFilter. It passes
 * null where the other pipelines pass a callback.
 */
package db;

import kotlin.jvm.functions.Function2;

import app.video.FaceBeautyDefaults;
import app.video.FilterPipeHelpersKt;

import com.lorvinia.pulse.filter.FilterPipe;

import org.lasque.tusdkpulse.core.seles.SelesParameters;

public final class SkinFaceFilterPipeline implements Function2 {
    /**
     * The class holds no fields, so this one shared instance serves every caller.
     */
    public static final SkinFaceFilterPipeline INSTANCE = new SkinFaceFilterPipeline();

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FilterPipe replaceFilter = (FilterPipe) obj2;
        Integer num = FaceBeautyDefaults.filterModelDefaults.get(SelesParameters.FilterModel.SkinFace);
        if (num != null) {
            FilterPipeHelpersKt.updateFilter(replaceFilter, num, null, 6);
        }
        return null;
    }
}
