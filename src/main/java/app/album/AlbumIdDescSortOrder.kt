/*
 * Orders AlbumItem elements by bucketId, largest first, by swapping the compared arguments.
 */
package app.album

import com.fenvaro.photos.gallery.data.bean.AlbumItem

class AlbumIdDescSortOrder<T> : Comparator<T> {
    override fun compare(p1: T, p2: T): Int {
        return compareValues((p2 as AlbumItem).bucketId, (p1 as AlbumItem).bucketId)
    }
}
