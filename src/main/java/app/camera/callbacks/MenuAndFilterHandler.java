/*
 * Handles three unrelated callbacks through one untyped target: a popup menu on a media detail
 * screen, beauty slider changes on the record view, and a completed permission request. Menu
 * clicks act on the detail fragment's current item: set-as, showing its info dialog, renaming it
 * or printing it. Slider changes save the percent value under a mode-specific preference key and
 * write the raw value into the property builder of the active skin mode. They then ask the camera
 * activity to reload the skin and face filters. When the permission request completes, the picker
 * is launched with request code 114.
 */
package app.camera.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import app.video.BeautyMode;
import app.video.BeautyParams;

import com.fenvaro.camera.MainActivity;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.simple.R;
import com.fenvaro.photos.gallery.common.lib.ui.view.CameraSimpleDetailFragment;
import com.fenvaro.tucamera.CameraActivity;
import com.fenvaro.tucamera.views.record.RecordView;
import com.lorvinia.pulse.filter.filters.LorviniaBeautFaceV2Filter;
import com.lorvinia.pulse.filter.filters.LorviniaImageFilter;

import db.SkinFaceFilterLoader;

import app.dialog2.MediaDetailDialog;

import org.lasque.tusdkpulse.core.seles.SelesParameters;

import app.permission2.PermissionHelper;

import picker.PickerLauncher;

import app.gallery.ui3.RenameDialogHelper;

import app.ui.gallery.MediaUtilsKt;

/**
 * The target type depends on the callback: CameraSimpleDetailFragment for menu clicks, RecordView for
 * parameter updates, MainActivity for onComplete.
 */
public final class MenuAndFilterHandler implements PermissionHelper.PermissionCallback, PopupMenu.OnMenuItemClickListener, SelesParameters.SelesParametersListener {
    /**
     * Each callback casts this to a different type. The cast throws ClassCastException if the
     * handler is registered for a callback whose type the target does not match.
     */
    public final Object target;

    public MenuAndFilterHandler(Object target) {
        this.target = target;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        CameraSimpleDetailFragment fragment = (CameraSimpleDetailFragment) this.target;
        // With no current item nothing happens, whichever menu item was clicked.
        MediaItem currentItem2 = fragment.getCurrentItem2();
        if (currentItem2 != null) {
            // A null menu item gives a null id, which fails every comparison below, so nothing
            // happens then either.
            Integer itemId = menuItem != null ? Integer.valueOf(menuItem.getItemId()) : null;
            // Ids are checked in the order set-as, info, rename, print, and only the first match
            // runs its action.
            int setAsId = R.id.cgallery_detail_action_setAs;
            if (itemId == null || itemId.intValue() != setAsId) {
                int infoId = R.id.cgallery_detail_action_info;
                if (itemId == null || itemId.intValue() != infoId) {
                    int renameId = R.id.cgallery_detail_action_rename;
                    if (itemId == null || itemId.intValue() != renameId) {
                        int printId = R.id.cgallery_detail_action_print;
                        if (itemId != null && itemId.intValue() == printId) {
                            FragmentActivity activity = fragment.getActivity();
                            // Printing needs a host activity and renaming needs a context, so each
                            // is skipped while the fragment is detached.
                            if (activity != null) {
                                MediaUtilsKt.printMedia(activity, currentItem2);
                            }
                        }
                    } else {
                        Context context = fragment.getContext();
                        if (context != null) {
                            // The rename listener is an inner object of the fragment, bound to the
                            // same item.
                            RenameDialogHelper.showRenameDialog(context, currentItem2, fragment.new RenameListener(currentItem2));
                        }
                    }
                } else {
                    MediaDetailDialog mediaDetailDialog = new MediaDetailDialog();
                    Bundle bundle = new Bundle();
                    // The dialog gets the item through its arguments under media_item, which
                    // survive the dialog being recreated.
                    bundle.putParcelable("media_item", currentItem2);
                    mediaDetailDialog.setArguments(bundle);
                    mediaDetailDialog.show(fragment.getParentFragmentManager(), MediaDetailDialog.class.getSimpleName());
                }
            } else {
                MediaUtilsKt.setMediaAs(fragment, currentItem2);
            }
        }
        // Returns false on every path, including after an action has run.
        return false;
    }

    @Override
    public final void onUpdateParameters(SelesParameters.FilterModel filterModel, String str, SelesParameters.FilterArg filterArg) {
        RecordView recordView = (RecordView) this.target;
        // Without an active mode the update is ignored entirely, before anything is saved.
        BeautyMode beautyMode = recordView.beautyParams.mode;
        if (beautyMode == null) {
            return;
        }
        String key = filterArg.getKey();
        // Preferences store the percent value, but the builders below receive the raw getValue, so
        // the two stored numbers can differ.
        float precentValue = filterArg.getPrecentValue();
        StringBuilder sb = new StringBuilder();
        // The preference key is the mode name followed by the argument key; for example, mode
        // SkinNatural with key ruddy is stored under SkinNaturalruddy.
        sb.append(beautyMode.name());
        sb.append(key);
        recordView.preferences.putFloat(sb.toString(), precentValue);
        switch (beautyMode) {
            case Beauty:
                BeautyParams beautyParams = recordView.beautyParams;
                // The builder is created on first use of the mode, even when the key then turns
                // out to be null or unknown.
                if (beautyParams.beautyBuilder == null) {
                    beautyParams.beautyBuilder = new LorviniaBeautFaceV2Filter.PropertyBuilder();
                }
                if (key == null) {
                    break;
                }
                // The hash comparisons only narrow the key, and equals then confirms it. A key
                // that matches no case leaves the builder unchanged. Beauty mode maps smoothing,
                // whitening to whiten, and sharpen.
                int beautyHash = key.hashCode();
                if (beautyHash != -1989207180) {
                    if (beautyHash != -1653790627) {
                        if (beautyHash == 2054228499 && key.equals("sharpen")) {
                            LorviniaBeautFaceV2Filter.PropertyBuilder propertyBuilder = beautyParams.beautyBuilder;
                            propertyBuilder.sharpen = filterArg.getValue();
                            break;
                        }
                    } else if (key.equals("whitening")) {
                        LorviniaBeautFaceV2Filter.PropertyBuilder propertyBuilder = beautyParams.beautyBuilder;
                        propertyBuilder.whiten = filterArg.getValue();
                        break;
                    }
                } else if (key.equals("smoothing")) {
                    LorviniaBeautFaceV2Filter.PropertyBuilder propertyBuilder = beautyParams.beautyBuilder;
                    propertyBuilder.smoothing = filterArg.getValue();
                    break;
                }
                break;
            case SkinNatural:
                BeautyParams naturalParams = recordView.beautyParams;
                if (naturalParams.skinNaturalBuilder == null) {
                    naturalParams.skinNaturalBuilder = new LorviniaImageFilter.SkinNaturalPropertyBuilder();
                }
                if (key == null) {
                    break;
                }
                // Natural skin maps smoothing, whitening to the fair property, and ruddy. Sharpen
                // has no effect in this mode.
                int naturalHash = key.hashCode();
                if (naturalHash != -1989207180) {
                    if (naturalHash != -1653790627) {
                        if (naturalHash == 108866262 && key.equals("ruddy")) {
                            LorviniaImageFilter.SkinNaturalPropertyBuilder skinNaturalPropertyBuilder = naturalParams.skinNaturalBuilder;
                            skinNaturalPropertyBuilder.ruddy = filterArg.getValue();
                            break;
                        }
                    } else if (key.equals("whitening")) {
                        LorviniaImageFilter.SkinNaturalPropertyBuilder skinNaturalPropertyBuilder = naturalParams.skinNaturalBuilder;
                        skinNaturalPropertyBuilder.fair = filterArg.getValue();
                        break;
                    }
                } else if (key.equals("smoothing")) {
                    LorviniaImageFilter.SkinNaturalPropertyBuilder skinNaturalPropertyBuilder = naturalParams.skinNaturalBuilder;
                    skinNaturalPropertyBuilder.smoothing = filterArg.getValue();
                    break;
                }
                break;
            case SkinMoist:
                BeautyParams moistParams = recordView.beautyParams;
                if (moistParams.skinHazyBuilder == null) {
                    moistParams.skinHazyBuilder = new LorviniaImageFilter.SkinHazyPropertyBuilder();
                }
                if (key == null) {
                    break;
                }
                // Moist mode uses the hazy skin builder with the same mapping as natural skin:
                // smoothing, whitening to fair, and ruddy.
                int moistHash = key.hashCode();
                if (moistHash != -1989207180) {
                    if (moistHash != -1653790627) {
                        if (moistHash == 108866262 && key.equals("ruddy")) {
                            LorviniaImageFilter.SkinHazyPropertyBuilder skinHazyPropertyBuilder = moistParams.skinHazyBuilder;
                            skinHazyPropertyBuilder.ruddy = filterArg.getValue();
                            break;
                        }
                    } else if (key.equals("whitening")) {
                        LorviniaImageFilter.SkinHazyPropertyBuilder skinHazyPropertyBuilder = moistParams.skinHazyBuilder;
                        skinHazyPropertyBuilder.fair = filterArg.getValue();
                        break;
                    }
                } else if (key.equals("smoothing")) {
                    LorviniaImageFilter.SkinHazyPropertyBuilder skinHazyPropertyBuilder = moistParams.skinHazyBuilder;
                    skinHazyPropertyBuilder.smoothing = filterArg.getValue();
                    break;
                }
                break;
            // Other modes only keep the saved preference, and they still reach the refresh below.
            default:
                break;
        }
        // Runs for every non-null mode, even when the key matched nothing, so each update
        // refreshes the selection state and reloads the filters.
        recordView.updateBeautySelectedState();
        // The delegate must be a CameraActivity. The filter loader is dispatched to its bridge and
        // is not run inline.
        RecordView.RecordDelegate delegate = recordView.getDelegate();
        ((CameraActivity) delegate).dispatchToBridge(new SkinFaceFilterLoader(recordView));
    }

    @Override
    public final void onComplete() {
        MainActivity mainActivity = (MainActivity) this.target;
        Bundle bundle = new Bundle();
        // The request code appears both in the extras and as the launch argument, each as 114, so
        // keep the two in step.
        bundle.putInt("ARG_REQUEST_CODE", 114);
        PickerLauncher.Companion.launch(mainActivity, 114, 1, 1, bundle, true, 7680);
    }
}
