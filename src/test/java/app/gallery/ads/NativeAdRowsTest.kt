/*
 * Checks insertNativeAdRows on a mixed list of date headers and images. Each entry is turned into
 * a string, with ad rows written as `ad` plus their count, so the whole order is compared in one
 * assertion.
 */
package app.gallery.ads

import app.gallery.model.CountedItem
import app.gallery.model.FileItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import org.junit.Assert.assertEquals
import org.junit.Test

/** Where the grid's native-ad rows go among date headers and cells. */
class NativeAdRowsTest {
    private fun image(name: String) = ImageItem().apply { fileName = name }
    private fun header(name: String) = TimeLineGroupItem().apply { title = name }

    /**
     * The else branch treats any other item as a titled header; a null title fails the `!!`.
     */
    private fun names(list: List<FileItem>) = list.map {
        when (it) {
            is CountedItem -> "ad${it.count}"
            is ImageItem -> it.fileName!!
            else -> it.title!!
        }
    }

    @Test
    fun aRowCutShortByAHeaderCountsAndItsAdGoesBeforeTheHeader() {
        val list = listOf(header("June"), image("1"), image("2"), image("3"), header("May"), image("4"), image("5"))
        // In this list the single ad row, with count 0, comes after image 3 and before the May
        // header, and no ad row follows images 4 and 5.
        assertEquals(
            listOf("June", "1", "2", "3", "ad0", "May", "4", "5"),
            names(insertNativeAdRows(list, 2, 2))
        )
    }
}
