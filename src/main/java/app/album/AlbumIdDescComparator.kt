/*
 * Orders AlbumItem elements by bucketId, largest first, by swapping the compared arguments.
 */
package app.album

import com.fenvaro.photos.gallery.data.bean.AlbumItem

class AlbumIdDescComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as AlbumItem).bucketId, (o1 as AlbumItem).bucketId)
    }
}
