/*
 * Shared, stateless pipe callback that empties the slot FaceBeautyDefaults maps to
 * FilterModel.StickerFace by calling replaceFilter on that index with no new filter.
 */
package db;

import com.fenvaro.tucamera.views.record.RecordView;
import com.lorvinia.pulse.filter.FilterPipe;

import app.video.FaceBeautyDefaults;
import app.video.FilterPipeHelpersKt;
import kotlin.jvm.functions.Function2;
import org.lasque.tusdkpulse.core.seles.SelesParameters;

public final class ClearStickerFaceAction implements Function2 {
    public static final ClearStickerFaceAction INSTANCE = new ClearStickerFaceAction();

    @Override
    public final Object invoke(Object receiver, Object pipeObject) {
        FilterPipe pipeline = ((FilterPipe) pipeObject);
        FaceBeautyDefaults faceBeautyDefaults = FaceBeautyDefaults.INSTANCE;
        Integer filterIndex = FaceBeautyDefaults.filterModelDefaults.get(SelesParameters.FilterModel.StickerFace);
        // With no index recorded for the sticker-face model, the call does nothing and the pipe is
        // left untouched.
        if (filterIndex != null) {
            int index = filterIndex.intValue();
            FilterPipeHelpersKt.replaceFilter(pipeline, index, null, 4);
        }
        return null;
    }
}
