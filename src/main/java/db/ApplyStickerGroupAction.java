/*
 * A two-argument callback that takes a filter pipe as its second argument and makes the pipe's
 * sticker-face slot match the sticker group of the captured item. It looks up that slot's index in
 * FaceBeautyDefaults and reads the group id stored in the current filter's config. Only when the
 * ids differ does it hand the slot to removeFilter with a StickerGroupToggle.
 */
package db;

import com.fenvaro.tucamera.views.record.RecordView;
import com.lorvinia.pulse.Config;
import com.lorvinia.pulse.filter.Filter;
import com.lorvinia.pulse.filter.FilterPipe;

import adapter.AdapterItem;
import app.video.FaceBeautyDefaults;
import app.video.FilterPipeHelpersKt;
import app.video.StickerGroupToggle;
import kotlin.jvm.functions.Function2;
import org.lasque.tusdkpulse.core.seles.SelesParameters;
import sticker.StickerItem;

public final class ApplyStickerGroupAction implements Function2 {
    public final AdapterItem stickerItem;

    public ApplyStickerGroupAction(AdapterItem stickerItem) {
        this.stickerItem = stickerItem;
    }

    @Override
    public final Object invoke(Object receiver, Object pipeObject) {
        AdapterItem stickerItem_ref = stickerItem;
        FilterPipe pipeline = ((FilterPipe) pipeObject);
        // The captured AdapterItem must be a StickerItem; any other item type fails this cast with
        // a ClassCastException.
        long groupId = ((StickerItem) stickerItem_ref).stickerGroup.groupId;

        final FaceBeautyDefaults faceBeautyDefaults = FaceBeautyDefaults.INSTANCE;
        final Integer num = FaceBeautyDefaults.filterModelDefaults.get(SelesParameters.FilterModel.StickerFace);
        if (num != null) {
            int filterIndex = num;
            Filter filter = pipeline.getFilter(filterIndex);
            boolean sameGroup = false;
            if (filter != null) {
                Config filterConfig = filter.getConfig();
                // The int from the config is widened to long for the compare. For example, with
                // groupId 12, a config group of 12 leaves the pipe alone, while a group of 7, no
                // filter or no config all lead to a rebuild.
                if (filterConfig != null && filterConfig.getIntNumber("group") == groupId) {
                    sameGroup = true;
                }
            }
            // the sticker filter is only rebuilt when it shows another group
            if (!sameGroup) {
                FilterPipeHelpersKt.removeFilter(pipeline, filterIndex, new StickerGroupToggle(groupId, pipeline, filterIndex, null));
            }
        }
        return null;
    }

}
