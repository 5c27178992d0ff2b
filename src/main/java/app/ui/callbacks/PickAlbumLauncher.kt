/*
 * Opens the gallery picker for a named album, passing the fragment's arguments plus the album
 * name, select-album false and media type 1.
 */
package app.ui.callbacks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fenvaro.photos.gallery.common.lib.ui.picker.GalleryPickerActivity
import kotlin.jvm.internal.Lambda

internal class PickAlbumLauncher(private val context: Context, private val adapter: BaseAlbumFragment) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(albumName: String) {
        val intent = Intent(context, GalleryPickerActivity::class.java)
        // Uses the fragment's own arguments bundle when present, so these keys are also written
        // into it.
        val bundle = adapter.arguments ?: Bundle()
        bundle.putString("key-album-name", albumName)
        bundle.putBoolean("key-select-album", false)
        bundle.putInt("args-media-type", 1)
        intent.putExtras(bundle)
        adapter.startActivity(intent)
    }
}
