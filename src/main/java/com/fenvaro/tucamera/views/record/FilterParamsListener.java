package com.fenvaro.tucamera.views.record;

import com.fenvaro.tucamera.CameraActivity;
import com.lorvinia.pulse.filter.Filter;
import com.lorvinia.pulse.filter.FilterPipe;
import com.lorvinia.pulse.filter.filters.LorviniaImageFilter;

import app.video.BeautyParams;
import app.video.FaceBeautyDefaults;

import org.lasque.tusdkpulse.core.seles.SelesParameters;

/**
 * Listens to the selected colour filter's parameters (moved on the params panel): the new value
 * goes into the filter's map builder under its key, and the filter in the pipe's Filter slot gets
 * the builder's "parameters" property again. Without a filter in that slot only the builder
 * changes.
 */
public final class FilterParamsListener implements SelesParameters.SelesParametersListener {
    public final RecordView view;

    public FilterParamsListener(RecordView view) {
        this.view = view;
    }

    @Override
    public void onUpdateParameters(SelesParameters.FilterModel model, String code, SelesParameters.FilterArg arg) {
        BeautyParams params = view.beautyParams;
        if (params.mapBuilder == null) {
            params.mapBuilder = new LorviniaImageFilter.MapPropertyBuilder();
        }
        final LorviniaImageFilter.MapPropertyBuilder builder = params.mapBuilder;
        builder.pars.put(arg.getKey(), (double) arg.getValue());
        ((CameraActivity) view.getDelegate()).applyFilter((receiver, pipeObject) -> {
            Integer slot = FaceBeautyDefaults.filterModelDefaults.get(SelesParameters.FilterModel.Filter);
            Filter filter = slot == null ? null : ((FilterPipe) pipeObject).getFilter(slot);
            if (filter != null) {
                filter.setProperty("parameters", builder.makeProperty());
            }
            return null;
        });
    }
}
