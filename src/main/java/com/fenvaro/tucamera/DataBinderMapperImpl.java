/*
 * Turns an inflated view plus a layout resource id into its generated binding object, and names
 * three other mappers to consult for layouts outside this module. The static layoutIds table
 * converts resource ids to small local constants. getDataBinder switches on that constant, then
 * checks the root view's tag string before building the binding. A tag mismatch throws rather than
 * returning null.
 */
package com.fenvaro.tucamera;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.databinding.ButtonLayoutBindingImpl;
import app.databinding.ShadowButtonBindingImpl;
import app.databinding.ThumbnailItemBindingImpl;
import app.databinding.TitleButtonBindingImpl;
import app.databinding.WaterItemBindingImpl;

/**
 * Maps this module's five data-binding layouts to their binding classes; any other layout id makes
 * getDataBinder return null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIONBARBARSUBMENUITEM = 1;

  private static final int LAYOUT_CAMERAMODEITEM = 2;

  private static final int LAYOUT_RECYCLEVIEWGROUPPAGE = 3;

  private static final int LAYOUT_RECYCLEVIEWGROUPTITLE = 4;

  private static final int LAYOUT_WATERMARKITEM = 5;

  /**
   * Keyed by layout resource id. SparseIntArray.get returns 0 for a missing key, which is why
   * every local constant starts at 1 and the lookups test for a value above 0.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(5);

  static {
    layoutIds.put(R.layout.actionbar_bar_sub_menu_item, LAYOUT_ACTIONBARBARSUBMENUITEM);
    layoutIds.put(R.layout.camera_mode_item, LAYOUT_CAMERAMODEITEM);
    layoutIds.put(R.layout.recycle_view_group_page, LAYOUT_RECYCLEVIEWGROUPPAGE);
    layoutIds.put(R.layout.recycle_view_group_title, LAYOUT_RECYCLEVIEWGROUPTITLE);
    layoutIds.put(R.layout.water_mark_item, LAYOUT_WATERMARKITEM);
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // A fresh list is built on each call, holding the base-adapters mapper and two library
    // mappers, so layouts from those modules can be resolved through them.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.fenvaro.common.DataBinderMapperImpl());
    result.add(new com.fenvaro.tucorelib.DataBinderMapperImpl());
    return result;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: passing R.layout.camera_mode_item yields 2, and a view tagged
    // "layout/camera_mode_item_0" gets a ButtonLayoutBindingImpl. An unmapped id yields 0 and
    // falls through to null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // For a mapped layout, a root view without a tag is treated as an error, not as a miss.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIONBARBARSUBMENUITEM: {
          if("layout/actionbar_bar_sub_menu_item_0".equals(tag)) {
            return new ShadowButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for actionbar_bar_sub_menu_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERAMODEITEM: {
          if("layout/camera_mode_item_0".equals(tag)) {
            return new ButtonLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_mode_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLEVIEWGROUPPAGE: {
          if("layout/recycle_view_group_page_0".equals(tag)) {
            return new ThumbnailItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recycle_view_group_page is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLEVIEWGROUPTITLE: {
          if("layout/recycle_view_group_title_0".equals(tag)) {
            return new TitleButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recycle_view_group_title is invalid. Received: " + tag);
        }
        case  LAYOUT_WATERMARKITEM: {
          if("layout/water_mark_item_0".equals(tag)) {
            return new WaterItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for water_mark_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This multi-root overload never builds a binding. An empty array returns null, a mapped
    // layout only has its first view's tag checked for null, and every path that does not throw
    // ends in null.
    if(views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
