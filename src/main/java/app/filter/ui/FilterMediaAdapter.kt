/*
 * Gallery adapter that forwards its inflater, diff listener and holder host unchanged to
 * BaseGalleryAdapter, adding no behaviour of its own.
 */
package app.filter.ui

import android.view.LayoutInflater
import androidx.recyclerview.widget.AsyncListDiffer
import app.gallery.adapter.BaseGalleryAdapter
import app.gallery.listener.GalleryAdapterHost
import app.gallery.model.FileItem

class FilterMediaAdapter(
    inflater: LayoutInflater,
    differListener: AsyncListDiffer.ListListener<FileItem>,
    mediaHolderListener: GalleryAdapterHost
) : BaseGalleryAdapter(
    inflater,
    differListener,
    mediaHolderListener
)
