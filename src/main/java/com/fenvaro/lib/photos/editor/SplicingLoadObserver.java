/*
 * Sets up the splicing editor whenever the observed list of splicing layouts emits a non-empty
 * value, and ignores null and empty ones. The list and its first layout are kept on the activity,
 * and that layout fixes the editor view's aspect ratio. The SplicingLayer is built only when none
 * exists yet: it gets one item per image, each linked to the layout's path at the same index
 * unless the layer is restored. On every emission the default picture is applied through
 * applySplicingLayout and the background layer takes the layout's style and color. Then either the
 * splicing panel opens or message 9 is sent.
 */
package com.fenvaro.lib.photos.editor;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import app.editor.EditSession;
import app.editor.item.CanvasView;
import app.editor.layer.SplicingLayer;
import app.filter.FilterParameters;
import app.shape2.LayoutPageCollection;
import editor.ui.SplicingCoverFragment;

import java.util.ArrayList;
import java.util.List;

import splicing.SplicingImage;
import splicing.SplicingLayout;
import splicing.SplicingPath;

/**
 * @ClassName SplicingLoadObserver
 */
public final class SplicingLoadObserver implements Observer {
    public final PhotoEditorActivity activity;

    public SplicingLoadObserver(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        if (object == null) {
            return;
        }
        final LayoutPageCollection shapeList = (LayoutPageCollection) object;
        final int shapeSize = shapeList.size();
        if (shapeSize > 0) {
            activity.pendingImageList = shapeList;
            activity.splicingLayouts = shapeList;
            // 任意位置的layout初始化就可以设置
            final SplicingLayout layout = (SplicingLayout) shapeList.valueAt(0);
            // selectedLayout is replaced on every emission, even when the existing layer is kept
            // below.
            activity.selectedLayout = layout;
            final int width = layout.width;
            final int height = layout.height;
            if (activity.editorView != null) {
                activity.editorView.setRadio(width * 1.0F / height);
            }
            // 初始化 SplicingLayer, 并设置Shape
            if (activity.doodleController == null) {
                activity.doodleController = new SplicingLayer(activity, activity.cacheHelper);
                activity.doodleController.cellListener = activity.splicingCellListener;
                if (activity.editHistory != null && activity.canAutoHide) {
                    EditSession editSession = activity.editHistory.getCurrent();
                    List<FilterParameters> filterParameters = editSession.layers;
                    List<FilterParameters> layerParameters = activity.doodleController.layerParameters;
                    if (layerParameters != null) {
                        layerParameters.clear();
                        // Session layers replace the layer's starting parameters before its layout
                        // is set.
                        activity.doodleController.layerParameters.addAll(filterParameters);
                    }
                }
                // The layout is read back from the layer just after, so this call comes first.
                activity.doodleController.setLayout(layout, false);
                SplicingLayer splicingLayer = activity.doodleController;
                splicingLayer.uris.clear();
                splicingLayer.uris.addAll(activity.imageUris);
                SplicingLayout layerLayout = splicingLayer.layout;
                if (layerLayout != null) {
                    ArrayList<SplicingImage> images = layerLayout.images;
                    ArrayList paths = layerLayout.paths;
                    int size = splicingLayer.uris.size();
                    if (images.size() != size) {
                        throw new InflateException("deSerialize SplicingHelper failed:[Shape.size != element.Size]");
                    }
                    for (int i = 0; i < size; i++) {
                        SplicingImage image = images.get(i);
                        CanvasView item = new CanvasView(splicingLayer, image);
                        // Only the images count is checked above; when paths are used, the list
                        // must hold at least as many entries as there are images, since it is read
                        // by the same index.
                        if (paths != null && !splicingLayer.restored && paths.size() > 0) {
                            SplicingPath path = (SplicingPath) paths.get(i);
                            item.setPath(path);
                            // The path's position goes to both the item and the local used below
                            // for the last path.
                            float position = item.position = path.position;
                            SplicingLayout currentLayout = splicingLayer.layout;
                            item.padding = currentLayout.padding;
                            item.layoutWidth = currentLayout.width;
                            // The last path also sets the layer's end position and spacing
                            if (i == paths.size() - 1) {
                                // With three paths, only the item at index 2 sets lastPosition and
                                // spacing.
                                splicingLayer.lastPosition = position;
                                splicingLayer.spacing = splicingLayer.layout.spacing;
                            }
                        } else {
                            // A restored layer or an empty paths list leaves every item without a
                            // path.
                            item.hasPath = false;
                        }
                        item.imageUri = splicingLayer.uris.get(i);
                        // Each item copies the layer's restored flag and its own index, which
                        // matches its URI's position.
                        item.restored = splicingLayer.restored;
                        item.index = i;
                        splicingLayer.items.add(item);
                    }
                }
                splicingLayer.pendingFlag = activity.splicingFlag;
                // The layer is added only when it is first built, so it appears once in the layer
                // list.
                activity.currentItem.add(splicingLayer);
            }

            final int imageSize = activity.imageUris.size();
            final String path = "file:///android_asset/editor_splicings/splicingCollage"
                    + imageSize + "/highRes/splicing_" + imageSize + "_1.webp";
            // Unlike the poster flow, this runs on every emission, with 0 and false as its last
            // arguments.
            PhotoEditorActivity.applySplicingLayout(activity, layout, path, 0, false);
            if (activity.splicingBackgroundLayer != null) {
                activity.splicingBackgroundLayer.style = layout.style;
                String colorHex = layout.backgroundColor;
                activity.splicingBackgroundLayer.showColor = true;
                // Color.parseColor throws IllegalArgumentException for an unknown color string, so
                // backgroundColor must be a valid hex or named color.
                activity.splicingBackgroundLayer.color = Color.parseColor(colorHex);
                activity.splicingBackgroundLayer.reset();
            }

            // Without canAutoHide, the panel opens only when both the fragment manager and the
            // category fragment exist.
            if (!activity.canAutoHide) {
                if (activity.fragmentManager != null && activity.categoryFragment != null) {
                    if (activity.categoryFragment.categoryAdapter != null) {
                        activity.categoryFragment.selectedPosition = 0;
                        activity.categoryFragment.categoryAdapter.notifyItemChanged(0);
                    }
                    FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                    activity.setToolsHidden(true);
                    activity.splicingFragment = new SplicingCoverFragment();
                    activity.currentFragment2 = activity.splicingFragment;
                    activity.categoryContainer.setBackgroundColor(Color.TRANSPARENT);
                    Bundle bundle = new Bundle();
                    bundle.putInt("layoutSelectPosition", activity.cropMode);
                    if (activity.imageUris != null) {
                        bundle.putInt("splicingImageSize", activity.imageUris.size());
                    }
                    bundle.putBoolean("layoutInitLoad", activity.mainFlag);
                    // selectPath and mainFlag are both read into the arguments before they are
                    // cleared below.
                    bundle.putString("initSelectPath", activity.selectPath);
                    bundle.putInt("deviceLevel", activity.deviceLevel);
                    bundle.putBoolean("isImmersiveStatusBar", activity.immersiveStatusBar);
                    activity.mainFlag = false;
                    activity.splicingFragment.setArguments(bundle);
                    transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter,
                            R.anim.editor_anim_category_float_exit,
                            0, 0);
                    transaction.replace(R.id.editor_categoryFloatFragment, activity.splicingFragment, null);
                    transaction.commit();
                }
                // Cleared whenever canAutoHide is unset, even if the panel could not be opened.
                activity.selectPath = null;
            } else {
                if (activity.canAutoHide) {
                    if (activity.uiHandler != null) {
                        activity.uiHandler.sendEmptyMessage(9);
                    }
                }else if (activity.animatedPanel != null) {
                    activity.animatedPanel.refresh(activity.animatedPanel.pendingIndex);
                }
            }
            // Reached on both branches; null and empty emissions return before any change and
            // leave the progress bar as it was.
            activity.progressBar.setVisibility(View.GONE);
        }
    }
}
