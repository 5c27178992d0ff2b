/*
 * Pipe callback that puts the filter named by a FilterOption's code into the pipe's main filter
 * slot. It reads the name stored in the config of the filter currently in that slot. When that
 * name differs from the code, it replaces the slot through replaceFilter with a
 * SetFilterModeCallable that carries the code, the pipe, the index and an AddFilterCallback bound
 * to the record view.
 */
package db;

import com.fenvaro.tucamera.views.record.RecordView;
import com.lorvinia.pulse.Config;
import com.lorvinia.pulse.filter.Filter;
import com.lorvinia.pulse.filter.FilterPipe;

import app.video.FaceBeautyDefaults;
import app.video.FilterPipeHelpersKt;
import app.video.SetFilterModeCallable;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import org.lasque.tusdkpulse.core.seles.SelesParameters;
import org.lasque.tusdkpulse.core.seles.tusdk.FilterOption;

public final class SetFilterOptionAction implements Function2 {
    public final RecordView view;
    public final FilterOption option;

    public SetFilterOptionAction(RecordView view, FilterOption option) {
        this.view = view;
        this.option = option;
    }

    @Override
    public final Object invoke(Object receiver, Object pipeObject) {
        RecordView view_ref = view;
        FilterPipe pipeline = ((FilterPipe) pipeObject);
        String code = option.code;
        AddFilterCallback callback = new AddFilterCallback(view_ref);
        final FaceBeautyDefaults faceBeautyDefaults = FaceBeautyDefaults.INSTANCE;
        Integer filterIndex = FaceBeautyDefaults.filterModelDefaults.get(SelesParameters.FilterModel.Filter);
        // With no index recorded for FilterModel.Filter, nothing is looked up or replaced.
        if (filterIndex != null) {
            int intValue = filterIndex.intValue();
            Filter filter = pipeline.getFilter(intValue);
            String currentName = null;
            // An empty slot or a filter without a config leaves currentName null.
            Config filterConfig = filter == null ? null : filter.getConfig();
            if (filterConfig != null) {
                currentName = filterConfig.getString("name");
            }
            // only swap the filter when another option is selected
            if (!Intrinsics.areEqual(currentName, code)) {
                // areEqual is null-safe. A null currentName with the code "x" triggers this
                // replacement, while a current name "x" with the code "x" leaves the slot as it
                // is.
                FilterPipeHelpersKt.replaceFilter(pipeline, intValue, new SetFilterModeCallable(code, pipeline, intValue, callback), 2);
            }
        }
        return null;
    }

}
