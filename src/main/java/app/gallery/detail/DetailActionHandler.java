/*
 * Dispatches menu clicks and a loaded bitmap to one shared target object, whose class depends on
 * the menuType chosen at construction. With type 0 the target is a gallery detail fragment, and
 * the clicked item id picks one action to run on that fragment's current media item. Type 1 treats
 * the target as the home activity and can open search. Any other type treats it as a cutout detail
 * fragment with its own smaller set of actions. onBitmapLoaded instead casts the target to an
 * image view, so each instance must be built with the target class its caller will use.
 */
package app.gallery.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.e0_2;
import androidx.fragment.app.FragmentActivity;

import com.fenvaro.photos.gallery.common.lib.R;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.home.LibFileManagerHomeActivity;
import com.fenvaro.photos.gallery.simple.ui.detail.cutout.CutoutDetailFragment;

import app.dialog2.MediaDetailDialog;
import app.gallery.data.SyncLifecycleListener;
import app.gallery.ui3.RenameDialogHelper;
import app.imageloader.ImageLoader;
import app.search.SearchFragment;
import app.ui.gallery.MediaUtilsKt;
import app.ui.gallery.WindowUtilsKt;
import simple.viewmodel.SaveCacheFileTask;
import simple.viewmodel.SimpleDetailViewModel;

/**
 * Three callback interfaces share one object; the callback that fires decides how target is cast,
 * so a target of the wrong class throws ClassCastException at the cast.
 */
public final class DetailActionHandler implements e0_2.a_2, Toolbar.OnMenuItemClickListener, ImageLoader.ImageLoadCallback {
    /**
     * Selects the branch in onMenuItemClick: 0, 1, or any other value for the cutout branch; it is
     * fixed for the object's lifetime.
     */
    public final int menuType;
    /**
     * Each branch and onBitmapLoaded cast this to a different class, and it is never null-checked
     * here.
     */
    public final Object target;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        boolean handled = false;
        // Never assigned; it is only the fallback passed to the search factory when the activity
        // has no intent.
        Bundle bundle = null;
        switch (this.menuType) {
            case 0:
                BaseGalleryDetailFragment fragment = (BaseGalleryDetailFragment) this.target;
                MediaItem it = fragment.getCurrentMediaItem();
                // Without a current item no action runs, but the click is still reported as
                // handled below.
                if (it != null) {
                    int itemId = menuItem.getItemId();
                    if (itemId == R.id.cgallery_detail_action_setAsWallpaper) {
                        fragment.setAsWallpaper(it);
                    } else if (itemId == R.id.cgallery_detail_action_rename) {
                        Context context = fragment.C0();
                        // The rename dialog opens only when C0() returns a context; its callback
                        // receives both the fragment and the item.
                        if (context != null) {
                            RenameDialogHelper.showRenameDialog(context, it, new BaseGalleryDetailFragment.RenameCallback(fragment, it));
                        }
                    } else if (itemId == R.id.cgallery_detail_action_more_editor) {
                        fragment.openMoreEditor(it);
                        fragment.C0();
                    } else if (itemId == R.id.cgallery_detail_action_print) {
                        fragment.printItem(it);
                    } else if (itemId == R.id.cgallery_detail_action_info) {
                        MediaDetailDialog mediaDetailDialog = new MediaDetailDialog();
                        // The dialog reads the item from its arguments under "media_item"; z1
                        // receives this bundle, and O1 gets B0() plus a value derived from
                        // MediaDetailDialog.class.
                        Bundle arguments = new Bundle();
                        arguments.putParcelable("media_item", it);
                        mediaDetailDialog.z1(arguments);
                        mediaDetailDialog.O1(fragment.B0(), ((th.d_2) th.s_2.a(MediaDetailDialog.class)).b());
                    } else if (itemId == R.id.cgallery_detail_action_add_label) {
                        fragment.addLabel(it);
                    } else if (itemId == R.id.cgallery_detail_action_slideShow) {
                        fragment.startSlideShow();
                    } else if (itemId == R.id.cgallery_detail_action_move2Private) {
                        fragment.moveToPrivate(it);
                    } else if (itemId == R.id.cgallery_detail_action_copy2Album) {
                        fragment.copyToAlbum(it);
                    } else if (itemId == R.id.cgallery_detail_action_move2Album) {
                        fragment.moveToAlbum(it);
                    }
                }
                // Returned for every item id, including unknown ones and a missing item, so menu
                // type 0 always consumes the click.
                return true;
            case 1:
                LibFileManagerHomeActivity homeActivity = (LibFileManagerHomeActivity) this.target;
                // Only the search item is handled; any other id returns false so the click can go
                // on to other handlers.
                if (menuItem.getItemId() == com.fenvaro.photos.lib.gallery.R.id.action_search) {
                    SearchFragment.Factory factory = SearchFragment.factory;
                    Intent intent = homeActivity.getIntent();
                    // The search fragment is built from the activity's launch extras, or from null
                    // when getIntent() returns null.
                    SearchFragment newInstance = factory.newInstance(intent != null ? intent.getExtras() : bundle);
                    int containerId = com.fenvaro.photos.lib.gallery.R.id.child_fragment_container;
                    WindowUtilsKt.addFragmentWithDefaults(homeActivity, newInstance, containerId,
                            ((th.d_2) th.s_2.a(SearchFragment.class)).b(), 24);
                    handled = true;
                }
                return handled;
            default:
                CutoutDetailFragment cutoutFragment = (CutoutDetailFragment) this.target;
                MediaItem cutoutItem = cutoutFragment.getCurrentMediaItem();
                // Without a current item nothing runs and the click is reported as not handled.
                if (cutoutItem == null) {
                    return false;
                }
                Integer itemId;
                // Unlike type 0, a null menu item is tolerated here: itemId stays null, no id
                // below matches, and the method falls through to return false.
                if (menuItem != null) {
                    itemId = Integer.valueOf(menuItem.getItemId());
                } else {
                    itemId = null;
                }
                int setAsId = com.fenvaro.photos.gallery.simple.R.id.cgallery_detail_action_setAs;
                if (itemId != null && itemId.intValue() == setAsId) {
                    MediaUtilsKt.setMediaAs(cutoutFragment, cutoutItem);
                    // Every path in this branch returns false, so callers never see the cutout
                    // menu as having consumed a click.
                    return false;
                }
                int infoId = com.fenvaro.photos.gallery.simple.R.id.cgallery_detail_action_info;
                if (itemId != null && itemId.intValue() == infoId) {
                    MediaDetailDialog mediaDetailDialog = new MediaDetailDialog();
                    Bundle arguments = new Bundle();
                    arguments.putParcelable("media_item", cutoutItem);
                    mediaDetailDialog.z1(arguments);
                    mediaDetailDialog.O1(cutoutFragment.B0(), ((th.d_2) th.s_2.a(MediaDetailDialog.class)).b());
                    return false;
                }
                int renameId = com.fenvaro.photos.gallery.simple.R.id.cgallery_detail_action_rename;
                if (itemId != null && itemId.intValue() == renameId) {
                    Context context = cutoutFragment.C0();
                    if (context != null) {
                        RenameDialogHelper.showRenameDialog(context, cutoutItem, new CutoutDetailFragment.RenameCallback(cutoutFragment, cutoutItem));
                    }
                } else {
                    int printId = com.fenvaro.photos.gallery.simple.R.id.cgallery_detail_action_print;
                    if (itemId != null && itemId.intValue() == printId) {
                        // Printing needs the hosting activity, and nothing is printed when A0()
                        // returns null.
                        FragmentActivity activity = cutoutFragment.A0();
                        if (activity != null) {
                            MediaUtilsKt.printMedia(activity, cutoutItem);
                        }
                    } else {
                        int saveId = com.fenvaro.photos.gallery.simple.R.id.cgallery_detail_action_save_to_gallery;
                        if (itemId != null && itemId.intValue() == saveId) {
                            // The save path comes from the bundle in g under key-save-path; it
                            // stays null when g is null or lacks the key, and that null is passed
                            // on to the task.
                            BaseBundle baseBundle = cutoutFragment.g;
                            String strSavePath = null;
                            if (baseBundle != null) {
                                strSavePath = baseBundle.getString("key-save-path");
                            }
                            SimpleDetailViewModel vmDetail = cutoutFragment.getDetailViewModel();
                            SyncLifecycleListener saveListener = cutoutFragment.visibilityListener;
                            // The save is handed to i_2.G as a SaveCacheFileTask holding the view
                            // model, the item, the path and the fragment's visibility listener.
                            androidx.lifecycle.i_2.G(com.bumptech.glide.g_2.o(vmDetail), null,
                                    new SaveCacheFileTask(vmDetail, cutoutItem, strSavePath, saveListener, null), 3);
                        }
                    }
                }
                return false;
        }
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap leaves the view's current image unchanged; the cast requires the target to
        // be an AppCompatImageView.
        if (bitmap != null) {
            ((AppCompatImageView) this.target).setImageBitmap(bitmap);
        }
    }

    /**
     * The target is stored as given, so its class must match both the type and the callback this
     * instance will receive.
     */
    public DetailActionHandler(Object obj, int type) {
        this.menuType = type;
        this.target = obj;
    }
}
