package app.filter.ui

import android.view.LayoutInflater
import androidx.recyclerview.widget.e_2
import app.gallery.adapter.BaseGalleryAdapter
import app.gallery.listener.GalleryAdapterHost
import app.gallery.model.FileItem

/**
 * Adds no behaviour; passes its three arguments straight to BaseGalleryAdapter.
 */
class FilterMediaAdapter(
    inflater: LayoutInflater,
    differListener: e_2.a_2<FileItem>,
    mediaHolderListener: GalleryAdapterHost
) : BaseGalleryAdapter(
    inflater,
    differListener,
    mediaHolderListener
)
