/*
 * Checks MediaSaver's two path helpers against StoragePaths' public folders. resolveRelativePath
 * builds a media-store style relative path from the public root to the file's folder, or returns
 * null outside every public folder. isInPublicDirectory tells whether a file counts as lying in
 * one. Under the video folder, a photo resolves to Pictures and counts as public. A video there
 * resolves to Movies but does not count as public.
 */
package app.pinyin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaSaverTest {

    @Test
    fun relativePathFollowsTheFoldersUpToAPublicDirectory() {
        // Nested folders are kept and the file name is dropped: dcim plus "Trip/Day1/a.jpg" gives
        // "DCIM/Trip/Day1".
        assertEquals("DCIM/Trip/Day1", MediaSaver.resolveRelativePath(File(StoragePaths.dcim, "Trip/Day1/a.jpg"), "", true))
        // A file directly inside the image folder gives just the root name, with nothing after it.
        assertEquals("Pictures", MediaSaver.resolveRelativePath(File(StoragePaths.image, "a.jpg"), "", true))
        // an image under Movies goes to Pictures, a video stays in Movies
        assertEquals("Pictures/Clips", MediaSaver.resolveRelativePath(File(StoragePaths.video, "Clips/a.jpg"), "", true))
        assertEquals("Movies/Clips", MediaSaver.resolveRelativePath(File(StoragePaths.video, "Clips/a.mp4"), "", false))
        // A path under no public folder returns null rather than a guessed folder.
        assertNull(MediaSaver.resolveRelativePath(File("/data/private/a.jpg"), "", true))
    }

    @Test
    fun onlyPhotosCountAsPublicUnderMovies() {
        assertTrue(MediaSaver.isInPublicDirectory(File(StoragePaths.dcim, "Trip/a.jpg"), false, ""))
        assertTrue(MediaSaver.isInPublicDirectory(File(StoragePaths.video, "a.jpg"), true, ""))
        // A video under the video folder is not public here, although resolveRelativePath still
        // finds a Movies path for one.
        assertFalse(MediaSaver.isInPublicDirectory(File(StoragePaths.video, "a.mp4"), false, ""))
        assertFalse(MediaSaver.isInPublicDirectory(File("/data/private/a.jpg"), true, ""))
    }
}
