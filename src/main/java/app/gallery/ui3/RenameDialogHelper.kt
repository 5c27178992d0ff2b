/*
 * Shows the rename and delete-confirmation dialogs used by the gallery screens. confirmDelete
 * either answers at once or shows a DeleteDialog and passes its outcome to the callback.
 * showRenameDialog fills the input with the current base name of a MediaItem or the name of an
 * AlbumItem. As the user types, it reports each candidate file name and full path. On submit it
 * rejects blank names and names whose target file already exists, and its Boolean result is true
 * only when neither applies.
 */
package app.gallery.ui3

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import app.dialog2.DeleteDialog
import app.dialog2.InputDialog
import app.gallery.listener.QueryListener
import app.gallery.listener.ToggleListener
import app.gallery.model.FileItem
import app.pinyin.StoragePaths
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import java.io.File
import org.apache.commons.io.FilenameUtils

object RenameDialogHelper {

    @JvmStatic
    fun confirmDelete(
        context: Context,
        freeScope: Boolean,
        callback: (Boolean) -> Unit
    ) {
        when {
            // Under scoped storage, unless freeScope is set, no dialog is shown and the callback
            // receives true immediately.
            StoragePaths.isScopedStorage && !freeScope -> callback(true)
            else -> DeleteDialog(freeScope, context).apply {
                setConfirmText(R.string.fenvaro_delete)
                listener = object : ToggleListener {

                    // Dismissal also reports true. The callback runs once for each event the
                    // dialog delivers, so it can run more than once if the dialog reports both a
                    // checked change and a dismissal.
                    override fun onDismiss() {
                        callback(true)
                    }

                    override fun onCheckedChanged(checked: Boolean) {
                        callback(checked)
                    }
                }
            }.show()
        }

    }

    @JvmStatic
    fun showRenameDialog(
        context: Context, mediaObject: FileItem,
        callback: (String, String) -> Unit
    ) {
        val dialog = InputDialog(context)
        var initialName: String? = null
        var ext: String? = null
        var path: String? = null
        // For a MediaItem the extension is split off so that only the base name is editable; for
        // example "IMG_01.jpg" gives the base name "IMG_01" and the extension "jpg". An AlbumItem
        // has no extension, so its whole name is edited.
        if (mediaObject is MediaItem) {
            mediaObject.run {
                fileName?.also {
                    initialName = FilenameUtils.getBaseName(it)
                    ext = FilenameUtils.getExtension(it)
                }
                path = path2
            }
        } else if (mediaObject is AlbumItem) {
            mediaObject.run {
                initialName = albumName
                path = this.path
            }
        }

        initialName?.also {
            dialog.inputView.run {
                setText(it)
                setSelection(it.length)
            }
            dialog.deleteButton.setVisibility(View.VISIBLE)
            // When there is a known name, the confirm button starts disabled and the delete button
            // is shown.
            dialog.confirmButton.setEnabled(false)
        }

        dialog.setTitle(R.string.fenvaro_rename)
        dialog.listener = object : QueryListener {

            override fun onTextChanged(s: String) {
                var mediaName = s
                // The extension is appended again and the name is joined to the original
                // directory; for example typing "trip" for "/dir/a.jpg" reports "trip.jpg" and
                // "/dir/trip.jpg".
                if (ext != null) mediaName = "$s.$ext"
                if (path != null) callback.invoke(
                    mediaName,
                    "${FilenameUtils.getFullPath(path)}${mediaName}"
                )
            }

            override fun onSubmit(s: String?): Boolean {
                var isNewPathValid = false
                // A missing query counts as an empty name.
                var mediaName: String = s.orEmpty()
                // matches() must cover the whole string, so only names made entirely of whitespace
                // are rejected; "  a" passes. A null query reaches this point as "" and is
                // rejected.
                if (TextUtils.isEmpty(mediaName) || Regex("^\\s{1,}").matches(mediaName)) {
                    Toast.makeText(
                        context,
                        R.string.simple_gallery_filename_cannot_be_empty,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // Here s is non-null, because a null s became "" and failed the check above.
                    if (ext != null) mediaName = "$s.$ext"
                    // Without a known path, isNewPathValid stays false and every submit returns
                    // false.
                    if (path != null) {
                        val p = FilenameUtils.getFullPath(path)
                        val nmp = "${p}${mediaName}"
                        val nmf = File(nmp)
                        // Any existing file blocks the rename, including the item's own file, so
                        // submitting the unchanged name also fails.
                        if (nmf.exists()) {
                            Toast.makeText(
                                context,
                                R.string.input_name_dialog_message_name_exists,
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            isNewPathValid = true
                        }
                    }
                }

                return isNewPathValid
            }

        }
        dialog.show()
    }
}
