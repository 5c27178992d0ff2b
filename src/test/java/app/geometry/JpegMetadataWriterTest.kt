/*
 * Creates a source JPEG carrying make, capture time, a rotate-90 orientation and a GPS position
 * through ExifInterface, and loads its tags into a JpegMetadataWriter with readExif. setSaveTags
 * sets orientation 1 and the new width and height. The saved file is read back with ExifInterface
 * and BitmapFactory to check three things: the carried tags survive, the save tags apply, and the
 * pixels decode at the new size. Both write paths are covered: writeExif compressing the bitmap
 * itself, and an ExifOutputStream that the caller compresses into.
 */
package app.geometry

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.exifinterface.media.ExifInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * The save's EXIF carry-over as FinalProcessor2 joins it: the source photo's tags read, orientation
 * and size set, then the edited bitmap written through writeExif (scoped storage) or through an
 * ExifOutputStream that the bitmap is compressed into (file path).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JpegMetadataWriterTest {
    /**
     * Each test's files go in a temporary folder that JUnit deletes afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A solid red bitmap; only its size matters to the assertions.
     */
    private fun bitmap(width: Int, height: Int) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

    /** A camera photo: a turned JPEG with its camera, time and place. */
    private fun cameraPhoto(): File {
        val file = folder.newFile("source.jpg")
        // The source is 60 x 80, unlike every saved size, so the saved width and height can only
        // come from the save tags and the saved bitmap.
        FileOutputStream(file).use { bitmap(60, 80).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(file.absolutePath).apply {
            setAttribute(ExifInterface.TAG_MAKE, "Fenvaro")
            setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2026:12:01 10:20:30")
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            // Stored as GPS tags; the latitude is later read back within 1e-4.
            setLatLong(48.5, 2.25)
            saveAttributes()
        }
        return file
    }

    private fun JpegMetadataWriter.setSaveTags(width: Int, height: Int) {
        // Orientation 1 equals ORIENTATION_NORMAL and replaces the source's rotate-90 value, as
        // every test asserts.
        setTag(buildTag(JpegMetadataWriter.TAG_ORIENTATION, 1))
        setTag(buildTag(JpegMetadataWriter.TAG_IMAGE_WIDTH, width))
        // ExifInterface reads this value back as TAG_IMAGE_LENGTH, the EXIF name for image height.
        setTag(buildTag(JpegMetadataWriter.TAG_IMAGE_HEIGHT, height))
    }

    @Test
    fun theSavedJpegKeepsTheSourcePhotosTagsUprightAtItsNewSize() {
        val writer = JpegMetadataWriter()
        writer.readExif(FileInputStream(cameraPhoto()))
        writer.setSaveTags(40, 30)
        val out = folder.newFile("saved.jpg")
        // 80 is the JPEG quality passed to writeExif.
        FileOutputStream(out).use { writer.writeExif(bitmap(40, 30), it, 80) }

        val saved = ExifInterface(out.absolutePath)
        assertEquals("Fenvaro", saved.getAttribute(ExifInterface.TAG_MAKE))
        assertEquals("2026:12:01 10:20:30", saved.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL))
        // latLong[0] is the latitude.
        assertEquals(48.5, saved.latLong!![0], 1e-4)
        assertEquals(ExifInterface.ORIENTATION_NORMAL, saved.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
        assertEquals(40, saved.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0))
        assertEquals(30, saved.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0))
        val decoded = BitmapFactory.decodeFile(out.absolutePath)
        // The decoded size shows that writeExif compressed the 40 x 30 bitmap, not the 60 x 80
        // source.
        assertEquals(40 to 30, decoded.width to decoded.height)
    }

    @Test
    fun throughTheExifStreamTheJpegIsWrittenOnceWithTheTags() {
        val writer = JpegMetadataWriter()
        writer.readExif(FileInputStream(cameraPhoto()))
        writer.setSaveTags(50, 20)
        val out = folder.newFile("saved.jpg")
        FileOutputStream(out).use { file ->
            val exifStream = ExifOutputStream(file, writer)
            // The writer's tags are given to the stream before any JPEG bytes are compressed into
            // it.
            exifStream.exifData = writer.exifData
            bitmap(50, 20).compress(Bitmap.CompressFormat.JPEG, 90, exifStream)
            // compress flushes the stream itself: FinalProcessor2's own flush then adds nothing
            val written = out.length()
            exifStream.flush()
            assertEquals(written, out.length())
        }

        val saved = ExifInterface(out.absolutePath)
        assertEquals("Fenvaro", saved.getAttribute(ExifInterface.TAG_MAKE))
        assertEquals(ExifInterface.ORIENTATION_NORMAL, saved.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
        assertEquals(50, saved.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0))
        assertEquals(50, BitmapFactory.decodeFile(out.absolutePath).width)
    }

    @Test
    fun aSourceWithoutExifGivesOnlyTheSaveTags() {
        val png = folder.newFile("source.png")
        // The PNG source has no EXIF block to load, so the saved file should carry only the three
        // save tags.
        FileOutputStream(png).use { bitmap(10, 10).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val writer = JpegMetadataWriter()
        writer.readExif(FileInputStream(png))
        writer.setSaveTags(10, 10)
        val out = folder.newFile("saved.jpg")
        FileOutputStream(out).use { writer.writeExif(bitmap(10, 10), it, 100) }

        val saved = ExifInterface(out.absolutePath)
        assertNull(saved.getAttribute(ExifInterface.TAG_MAKE))
        // Make and GPS are read back as absent (null), not as empty values.
        assertNull(saved.latLong)
        assertEquals(ExifInterface.ORIENTATION_NORMAL, saved.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
        assertEquals(10, saved.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0))
    }
}
