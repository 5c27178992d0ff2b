/*
 * Data-binding mapper for this module. Four layout resource IDs are mapped to local codes 1–4.
 * getDataBinder uses the root view's tag to confirm the layout before building its binding class.
 * collectDependencies lists the mappers of the other modules and the base adapters, so their
 * layouts can be resolved too.
 */
package com.fenvaro.cameraapp;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import databinding.ActivityMainBinding;
import databinding.Cam13EditorNorTopBarBinding;
import databinding.Cam13EditorPinTopBarBinding;
import databinding.ItemImageBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Maps layout resource IDs to the local case codes used in getDataBinder. Unknown IDs read
     * back as 0.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(4);
    static {
        layoutIds.put(R.layout.activity_main, 1);
        layoutIds.put(R.layout.cam13_editor_nor_top_bar, 2);
        layoutIds.put(R.layout.cam13_editor_pin_top_bar, 3);
        // The style_item layout is bound with ItemImageBindingImpl, not a class named after the
        // layout.
        layoutIds.put(R.layout.style_item, 4);
    }
    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // Capacity 5 matches the five mappers added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.fenvaro.common.DataBinderMapperImpl());
        result.add(new com.fenvaro.editplus.DataBinderMapperImpl());
        result.add(new com.fenvaro.tucamera.DataBinderMapperImpl());
        result.add(new com.fenvaro.tucorelib.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        // A layout not in the table yields 0 and falls through to null, which leaves the layout to
        // another mapper.
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                // A table layout whose root has no tag cannot be matched to a binding, so this
                // fails hard instead of returning null.
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // The tag has to be exactly "layout/<name>_0". Any other tag on a known layout
                    // throws IllegalArgumentException naming the layout and the tag received.
                    if ("layout/activity_main_0".equals(tag)) {
                        return new ActivityMainBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/cam13_editor_nor_top_bar_0".equals(tag)) {
                        return new Cam13EditorNorTopBarBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for cam13_editor_nor_top_bar is invalid. Received: " + tag);
                }
                case  3: {
                    if ("layout/cam13_editor_pin_top_bar_0".equals(tag)) {
                        return new Cam13EditorPinTopBarBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for cam13_editor_pin_top_bar is invalid. Received: " + tag);
                }
                case  4: {
                    if ("layout/style_item_0".equals(tag)) {
                        return new ItemImageBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for style_item is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // An empty array returns null before the table lookup.
        if(views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        // For a known layout this only checks that the first view has a tag. Every path that
        // doesn't throw returns null.
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
