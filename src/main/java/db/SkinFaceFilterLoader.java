/*
 * Reads a FilterPipe as its second argument and looks up the default SkinFace entry. If there is
 * one, it inserts that entry into the pipe via insertFilter. The first argument is unused, and
 * with no default entry the pipe is left untouched.
 */
package db;

import kotlin.jvm.functions.Function2;

import app.video.FaceBeautyDefaults;
import app.video.FilterPipeHelpersKt;

import com.fenvaro.tucamera.views.record.RecordView;
import com.lorvinia.pulse.filter.FilterPipe;

import org.lasque.tusdkpulse.core.seles.SelesParameters;

public final class SkinFaceFilterLoader implements Function2 {
    public final RecordView view;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FilterPipe pipe = (FilterPipe) obj2;
        SetEffectFilterCallback setEffectFilterCallback = new SetEffectFilterCallback(this.view);
        // A null lookup skips the insert, and the SetEffectFilterCallback built above is then
        // never used.
        Integer num = FaceBeautyDefaults.filterModelDefaults.get(SelesParameters.FilterModel.SkinFace);
        if (num != null) {
            // Inserts under the "LorviniaImage" name. SetEffectFilterCallback stores the filter it
            // receives as the skin filter.
            FilterPipeHelpersKt.insertFilter(pipe, num, "LorviniaImage", setEffectFilterCallback, false, 16);
        }
        return null;
    }

    public SkinFaceFilterLoader(RecordView view) {
        this.view = view;
    }
}
