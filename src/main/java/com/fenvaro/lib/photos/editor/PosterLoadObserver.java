/*
 * Sets up the poster editor when the observed list of poster layouts emits a non-empty value. The
 * first layout sets the editor view's aspect ratio. On the first emission only, it builds an
 * EditorHost with one item per image path and applies the default poster picture. A default
 * picture path is derived from the image count and kept as selectPath if none is set. Without
 * canAutoHide it then opens the poster panel as a fragment; with it, message 9 goes to the UI
 * handler instead.
 */
package com.fenvaro.lib.photos.editor;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import app.editor.EditSession;
import app.editor.item.ShapeEditor;
import app.editor.layer.EditorHost;
import app.filter.FilterParameters;
import app.shape2.LayoutPageCollection;
import editor.ui.PosterFragment;

import java.util.ArrayList;
import java.util.List;

import poster.PosterLayout;
import poster.PosterPath;

/**
 * @ClassName PosterLoadObserver
 */
public final class PosterLoadObserver implements Observer {
    public final PhotoEditorActivity activity;

    public PosterLoadObserver(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        if (object == null) {
            return;
        }
        final LayoutPageCollection posterList = (LayoutPageCollection) object;
        final int layoutSize = posterList.size();
        if (layoutSize > 0) {
            activity.pendingImageList = posterList;
            // 任意位置的layout初始化就可以设置
            final PosterLayout layout = (PosterLayout) posterList.valueAt(0);
            final int width = layout.width;
            final int height = layout.height;
            if (activity.editorView != null) {
                // This is float division: a 1080 by 1920 layout gives 0.5625, and a zero height
                // gives infinity rather than throwing.
                activity.editorView.setRadio(width * 1.0F / height);
            }
            // the default poster goes with the host's first making: a later emission keeps the
            // poster chosen since (a shop item's "use" applies it through the poster panel)
            boolean firstLayout = activity.filterController == null;
            // 初始化 EditorHost, 并设置Shape
            if (firstLayout) {
                activity.filterController = new EditorHost(activity, activity.cacheHelper);
                // The host gets the activity's poster cell listener before any items exist.
                activity.filterController.cellListener = activity.posterCellListener;
                // 兼容缓存恢复工程逻辑
                if (activity.editHistory != null && activity.canAutoHide) {
                    EditSession editSession = activity.editHistory.getCurrent();
                    List<FilterParameters> filterParameters = editSession.layers;
                    List<FilterParameters> layerParameters = activity.filterController.layerParameters;
                    if (layerParameters != null) {
                        layerParameters.clear();
                        // Session layers replace the host's starting parameters before the layout
                        // is set.
                        activity.filterController.layerParameters.addAll(filterParameters);
                    }
                }
                activity.filterController.setLayout(layout);
                EditorHost editorHost = activity.filterController;
                editorHost.imageUris.clear();
                editorHost.imageUris.addAll(activity.imageUris);
                PosterLayout hostLayout = editorHost.layout;
                if (hostLayout != null) {
                    ArrayList<PosterPath> paths = hostLayout.paths;
                    int size = editorHost.imageUris.size();
                    // filterController is already set when this throws, so a later emission will
                    // not try to build the host again.
                    if (paths.size() != size) {
                        throw new InflateException("deSerialize PosterLayer failed:[Shape.size != element.Size]");
                    }
                    // One poster item per image, bound to the path at the same index
                    for (int i = 0; i < size; i++) {
                        PosterPath path = paths.get(i);
                        ShapeEditor item = new ShapeEditor(editorHost, path);
                        item.imageUri = editorHost.imageUris.get(i);
                        item.deserialized = true;
                        editorHost.cells.add(item);
                    }
                }
                editorHost.pendingFlag = activity.posterFlag;
                // The host is added only on the first emission, so it appears once in the layer
                // list.
                activity.currentItem.add(editorHost);
            }

            final int imageSize = activity.imageUris.size();
            final String highPath = "file:///android_asset/editor_posters/posterCollage"
                    + imageSize + "/highRes/poster_" + imageSize + "_1.webp";
            if (firstLayout) {
                PhotoEditorActivity.applyPosterLayout(activity, highPath, layout);
            }
            // A path chosen earlier wins; the default only fills an empty selectPath.
            if (TextUtils.isEmpty(activity.selectPath)) {
                activity.selectPath = highPath;
            }

            // The panel opens only when both the fragment manager and the category fragment exist;
            // otherwise nothing is shown here.
            if (!activity.canAutoHide) {
                if (activity.fragmentManager != null && activity.categoryFragment != null) {
                    if (activity.categoryFragment.categoryAdapter != null) {
                        // Resets the category list to its first entry and redraws that row.
                        activity.categoryFragment.selectedPosition = 0;
                        activity.categoryFragment.categoryAdapter.notifyItemChanged(0);
                    }
                    FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                    activity.setToolsHidden(true);
                    activity.posterLayoutFragment = new PosterFragment();
                    activity.currentFragment2 = activity.posterLayoutFragment;
                    activity.categoryContainer.setBackgroundColor(Color.TRANSPARENT);
                    Bundle bundle = new Bundle();
                    // The crop mode is passed as the selected layout position.
                    bundle.putInt("layoutSelectPosition", activity.cropMode);
                    if (activity.imageUris != null) {
                        bundle.putInt("posterImageSize", activity.imageUris.size());
                    }
                    bundle.putString("key_select_path", activity.selectPath);
                    // mainFlag is read into the arguments before it is cleared below, so the
                    // fragment sees its value from before this call.
                    bundle.putBoolean("layoutInitLoad", activity.mainFlag);
                    bundle.putBoolean("isImmersiveStatusBar", activity.immersiveStatusBar);
                    bundle.putBoolean("key_is_domestic", activity.domestic);
                    activity.mainFlag = false;
                    activity.posterLayoutFragment.setArguments(bundle);
                    transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    // Replaces whatever fragment occupies the floating category container.
                    transaction.replace(R.id.editor_categoryFloatFragment, activity.posterLayoutFragment, null);
                    transaction.commit();
                }
            } else {
                if (activity.uiHandler != null) {
                    activity.uiHandler.sendEmptyMessage(9);
                }
            }
            // Reached on both branches, but not on null or empty emissions, which return before
            // any change.
            activity.progressBar.setVisibility(View.GONE);
        }
    }
}
