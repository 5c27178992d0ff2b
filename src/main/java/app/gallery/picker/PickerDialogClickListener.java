/*
 * Acts on the button chosen in the album picker's dialog, using the fragment's albumName and
 * selectedItems. Choice 0 copies the selection into that album by launching
 * CopyToNewAlbumCoroutine in the view model's scope. Choice 1 moves it, either through a
 * write-access request under scoped storage or directly through move2NewAlbum. Any other choice,
 * or a null albumName, does nothing.
 */
package app.gallery.picker;

import android.content.DialogInterface;

import androidx.lifecycle.ViewModelKt;

import app.pinyin.StoragePaths;
import app.dialog2.ProgressDialog2;
import app.ui.gallery.MediaUtilsKt;

import com.fenvaro.photos.gallery.common.lib.R;
import com.fenvaro.photos.gallery.common.lib.ui.picker.AlbumPickerFragment;

import simple.viewmodel.CopyToNewAlbumCoroutineKt;
import simple.viewmodel.SelectViewModel;

import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class PickerDialogClickListener implements DialogInterface.OnClickListener {
    public final AlbumPickerFragment picker;

    public PickerDialogClickListener(AlbumPickerFragment albumPickerFragment) {
        picker = albumPickerFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlbumPickerFragment fragment = picker;
        String albumName = fragment.albumName;
        // albumName is read once into a local variable, and the copy lambda captures that value,
        // so a later change on the fragment does not reach a copy that is already running.
        if (albumName != null) {
           if (which != 0) {
               if (which != 1) {
                   return;
               }
               ProgressDialog2 progressDialog = fragment.mProgressDialog;
               progressDialog.setTitleText(R.string.fenvaro_waiting_moving);
               if (StoragePaths.INSTANCE.isScopedStorage()) {
                   // Clearing first keeps items from an earlier request out of the buffer that is
                   // handed to the write-access request.
                   fragment.itemBuffer.clear();
                   fragment.itemBuffer.addAll(fragment.selectedItems);
                   // Under scoped storage only the write-access request, with code 8, is made
                   // here; this branch does not start the move.
                   MediaUtilsKt.requestWriteAccess(fragment, fragment.itemBuffer, 8);
               } else {
                   fragment.getViewModel().move2NewAlbum(albumName, fragment.selectedItems);
               }
           } else {
               ProgressDialog2 progressDialog = fragment.mProgressDialog;
               progressDialog.setTitleText(R.string.fenvaro_waiting_copying);
               SelectViewModel viewModel = fragment.getViewModel();
               ArrayList mediaItemList = fragment.selectedItems;
               // launch returns at once, and the copy runs in viewModelScope, so it lives as long
               // as the view model rather than the dialog.
               BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                       (scope, continuation) -> CopyToNewAlbumCoroutineKt.CopyToNewAlbumCoroutine(viewModel, albumName, mediaItemList, continuation));
           }
       }
    }
}
