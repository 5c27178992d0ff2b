package thumbnail

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.simple.widget.video.frame.Thumbnail
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The detail screen's frame strip asks Glide for a Thumbnail: Glide finds the app's modules and reaches its loader. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoFrameLoadTest {
    @Test
    fun glideLoadsAVideoFrameThroughTheThumbnailModule() {
        val context = RuntimeEnvironment.getApplication()
        val uri = Uri.parse("content://media/external/video/media/7")
        val source = DataSource.toDataSource(context, uri)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "90")
        // the strip asks for an 80 px wide frame: 80 x 45 at this video's ratio
        ShadowMediaMetadataRetriever.addScaledFrame(source, 2_000_000L, 80, 45, Bitmap.createBitmap(80, 45, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })

        // Glide's own loading waits on its threads, not on the test's
        val frame = Executors.newSingleThreadExecutor().submit<Bitmap> {
            Glide.with(context).asBitmap().load(Thumbnail(uri, 2_000_000L, 80, 45)).submit().get(10, TimeUnit.SECONDS)
        }.get()
        assertEquals(Color.RED, frame.getPixel(10, 10))
    }
}
