/*
 * Pipe callback that applies one captured enabled flag to up to three face filters. Two of them,
 * the skin and plastic filters, are found through their FaceBeautyDefaults slot indexes; the third
 * is the reshape filter that getReshapeFilter returns. Each filter is handled on its own, so a
 * missing slot index or an empty slot skips only that filter and the others still change.
 */
package db;

import com.lorvinia.pulse.filter.Filter;
import com.lorvinia.pulse.filter.FilterPipe;

import java.util.EnumMap;

import com.fenvaro.tucamera.views.record.RecordView;
import app.video.FaceBeautyDefaults;
import app.video.FilterPipeHelpersKt;
import kotlin.jvm.functions.Function2;
import org.lasque.tusdkpulse.core.seles.SelesParameters;

public final class SetFaceFilterEnabledAction implements Function2 {
    public final boolean enabled;

    public SetFaceFilterEnabledAction(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final Object invoke(Object receiver, Object pipeObject) {
        boolean enabled_ref = enabled;
        FilterPipe pipeline = ((FilterPipe) pipeObject);

        final FaceBeautyDefaults faceBeautyDefaults = FaceBeautyDefaults.INSTANCE;
        final EnumMap<SelesParameters.FilterModel, Integer> map = FaceBeautyDefaults.filterModelDefaults;

        Integer skinIndex = map.get(SelesParameters.FilterModel.SkinFace);
        Filter plasticFilter = null;
        // A missing SkinFace index yields no filter rather than a lookup.
        Filter skinFilter = skinIndex == null ? null : pipeline.getFilter(skinIndex);
        if (skinFilter != null) {
            skinFilter.setEnable(enabled_ref);
        }
        // The reshape filter is located by the helper, not by an index from the defaults map.
        Filter reshapeFilter = FilterPipeHelpersKt.getReshapeFilter(pipeline);
        if (reshapeFilter != null) {
            reshapeFilter.setEnable(enabled_ref);
        }
        Integer plasticIndex = map.get(SelesParameters.FilterModel.PlasticFace);
        // Without a PlasticFace index, plasticFilter stays null and that filter is skipped.
        if (plasticIndex != null) {
            plasticFilter = pipeline.getFilter(plasticIndex);
        }
        if (plasticFilter != null) {
            plasticFilter.setEnable(enabled_ref);
        }
        return null;
    }

}
