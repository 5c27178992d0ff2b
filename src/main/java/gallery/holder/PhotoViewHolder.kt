/*
 * Photo cell that uses MediaViewHolder's binding and click handling unchanged.
 */
package gallery.holder

import android.view.View
import app.gallery.listener.GalleryAdapterHost

class PhotoViewHolder(view: View, mediaHoldListener: GalleryAdapterHost) :
    MediaViewHolder(view, mediaHoldListener)
