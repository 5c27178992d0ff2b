/*
 * A two-argument callback that reads only its second argument, a FilterPipe. It looks up the
 * default entry for the Filter model and, if there is one, inserts it into the pipe via
 * insertFilter, passing a RemoveFilterCallback bound to the holder.
 */
package db;

import kotlin.jvm.functions.Function2;

import app.video.FaceBeautyDefaults;
import app.video.FilterPipeHelpersKt;

import com.fenvaro.tucamera.views.record.ImageFilterTask;
import com.lorvinia.pulse.filter.FilterPipe;

import org.lasque.tusdkpulse.core.seles.SelesParameters;

public final class ApplyFilterPipeline implements Function2 {
    public final ImageFilterTask holder;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RemoveFilterCallback removeFilterCallback = new RemoveFilterCallback(this.holder);
        FilterPipe replaceFilter = (FilterPipe) obj2;
        // The map lookup yields null when FaceBeautyDefaults holds no Filter-model entry. In that
        // case nothing is inserted and the callback built above goes unused.
        Integer num = FaceBeautyDefaults.filterModelDefaults.get(SelesParameters.FilterModel.Filter);
        if (num != null) {
            // Inserts under the "LorviniaImage" name. The filter it receives is added to the beauty
            // parameters.
            FilterPipeHelpersKt.insertFilter(replaceFilter, num, "LorviniaImage", removeFilterCallback, false, 24);
        }
        return null;
    }

    public ApplyFilterPipeline(ImageFilterTask holder) {
        this.holder = holder;
    }
}
