/*
 * A Glide DataFetcher that decodes one video frame into a Bitmap for a Thumbnail. loadData opens
 * the thumbnail's uri, reads rotation and size metadata, and fits the target box to the video's
 * aspect ratio. It then takes the sync frame nearest thumbnail.time and reports the result through
 * the callback. Any exception, and any null frame, ends the load through onLoadFailed.
 */
package thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.os.Build
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.fenvaro.photos.gallery.simple.widget.video.frame.Thumbnail

class VideoFrameFetcher(private val context: Context, private val thumbnail: Thumbnail) :
    DataFetcher<Bitmap> {

    /**
     * loadData, cleanup and cancel all use this single retriever, and nothing creates a new one
     * after release.
     */
    private val retriever = MediaMetadataRetriever()

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        try {
            retriever.setDataSource(context, thumbnail.uri)
            // Missing rotation counts as 0. A non-numeric value makes toInt throw
            // NumberFormatException, which the catch below reports as a failed load.
            val rotation =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                    ?.toInt() ?: 0
            // When width or height metadata is absent, the code assumes 320 by 180.
            val videoWidth =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    ?.toInt() ?: 320
            val videoHeight =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    ?.toInt() ?: 180

            val dstWidth: Int
            val dstHeight: Int
            // With rotation 90, thumbnail.height 200 and a 1920 by 1080 video, dstWidth is 200 and
            // dstHeight is 1920*200/1080, which truncates to 355. Unrotated with thumbnail.width
            // 320, dstHeight is 1080*320/1920 = 180. A zero dimension throws ArithmeticException,
            // which also fails the load.
            if (rotation == 270 || rotation == 90) {
                dstWidth = thumbnail.height
                dstHeight = (videoWidth * thumbnail.height) / videoHeight
            } else {
                dstWidth = thumbnail.width
                dstHeight = (videoHeight * thumbnail.width) / videoWidth
            }

            val thumb = when {
                // On API 27 and up the retriever scales the frame itself. time is the retriever's
                // position in microseconds, and OPTION_CLOSEST_SYNC picks the nearest sync frame
                // rather than the exact one.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 -> {
                    retriever.getScaledFrameAtTime(
                        thumbnail.time,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                        dstWidth,
                        dstHeight
                    )
                }

                else -> {
                    // Below API 27 the frame is decoded at full size. ThumbnailUtils then crops
                    // and scales it to dstWidth by dstHeight and recycles the full-size frame.
                    val frame = retriever.getFrameAtTime(
                        thumbnail.time,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                    )
                    frame?.let {
                        ThumbnailUtils.extractThumbnail(
                            it,
                            dstWidth,
                            dstHeight,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT
                        )
                    }
                }
            }
            // A null result from either branch is reported as a failure, so onDataReady never gets
            // null.
            if (thumb != null) {
                callback.onDataReady(thumb)
            } else {
                callback.onLoadFailed(Exception("thumb is null"))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Parsing, decoding and data-source errors all arrive here as the load's failure.
            callback.onLoadFailed(ex)
        }
    }

    override fun getDataClass(): Class<Bitmap> {
        return Bitmap::class.java
    }

    override fun cleanup() {
        retriever.release()
    }

    /**
     * Releases the retriever just as cleanup does, so a cancelled load frees its native decoder
     * too.
     */
    override fun cancel() {
        retriever.release()
    }

    /**
     * The frame comes from decoding on the device, so Glide treats it as LOCAL data when it makes
     * caching choices.
     */
    override fun getDataSource(): DataSource {
        return DataSource.LOCAL
    }
}
