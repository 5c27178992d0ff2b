/*
 * Updates the SkinFace entry of a FilterPipe only when the record view has a beauty mode set. It
 * wraps the mode, pipe, entry and a SetSkinFilterCallback in a SkinFaceToggle and passes that to
 * updateFilter. A null mode or a missing default entry makes the call do nothing but return null.
 */
package db;

import kotlin.jvm.functions.Function2;

import app.video.BeautyMode;
import app.video.FaceBeautyDefaults;
import app.video.FilterPipeHelpersKt;
import app.video.SkinFaceToggle;

import com.fenvaro.tucamera.views.record.RecordView;
import com.lorvinia.pulse.filter.FilterPipe;

import org.lasque.tusdkpulse.core.seles.SelesParameters;

public final class SkinFaceFilterPipelineWithGuard implements Function2 {
    public final RecordView view;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FilterPipe updateSkinFace = (FilterPipe) obj2;
        // The mode is read once here and captured by the SkinFaceToggle. If beautyParams.mode is
        // reassigned later, this toggle keeps the object read now.
        BeautyMode beautyMode = this.view.beautyParams.mode;
        if (beautyMode != null) {
            SetSkinFilterCallback setSkinFilterCallback = new SetSkinFilterCallback(this.view);
            Integer num = FaceBeautyDefaults.filterModelDefaults.get(SelesParameters.FilterModel.SkinFace);
            if (num != null) {
                FilterPipeHelpersKt.updateFilter(updateSkinFace, num, new SkinFaceToggle(beautyMode, updateSkinFace, num, setSkinFilterCallback), 2);
            }
        }
        return null;
    }

    public SkinFaceFilterPipelineWithGuard(RecordView view) {
        this.view = view;
    }
}
