/*
 * Shows a details sheet for one MediaItem passed in the arguments under "media_item". onCreateView
 * inflates the layout and binds the text views and optional rows; onViewCreated then resolves
 * which file to read, stops with a toast if it is missing, and fills name, time, size, path and,
 * depending on whether the item is an ImageItem or a VideoItem, resolution, EXIF camera data or
 * duration. Optional rows are made visible only when a value exists. onStart centres the window
 * and gives it a fixed size from dimension resources.
 */
package app.dialog2

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.exifinterface.media.ExifInterface
import app.pinyin.DateFormatter
import app.util.FileSizeUtils
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import org.apache.commons.lang3.time.DateFormatUtils
import java.io.File

class MediaDetailDialog : DialogFragment() {

    /**
     * The text views hold the values; the layouts below wrap the optional rows so a whole row can
     * be shown or hidden.
     */
    lateinit var nameView: AppCompatTextView
    lateinit var timeView: AppCompatTextView
    lateinit var locationView: AppCompatTextView
    lateinit var resolutionView: AppCompatTextView
    lateinit var durationView: AppCompatTextView
    lateinit var sizeView: AppCompatTextView
    lateinit var pathView: AppCompatTextView
    lateinit var deviceView: AppCompatTextView
    lateinit var focalLengthView: AppCompatTextView
    lateinit var apertureView: AppCompatTextView

    lateinit var resolutionLayout: LinearLayout
    lateinit var deviceLayout: LinearLayout
    lateinit var locationLayout: LinearLayout
    lateinit var focalLengthLayout: LinearLayout
    lateinit var apertureLayout: LinearLayout
    lateinit var durationLayout: LinearLayout

    /**
     * Every view is bound here because onViewCreated reads these lateinit fields, which throw if
     * read before assignment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val content = View.inflate(context, R.layout.dialog_media_detail, container)
        nameView = content.findViewById(R.id.name)
        timeView = content.findViewById(R.id.time)
        locationView = content.findViewById(R.id.location)
        resolutionView = content.findViewById(R.id.resolution)
        durationView = content.findViewById(R.id.duration)
        sizeView = content.findViewById(R.id.size)
        pathView = content.findViewById(R.id.path)
        deviceView = content.findViewById(R.id.device)
        focalLengthView = content.findViewById(R.id.focal_length)
        apertureView = content.findViewById(R.id.aperture)
        resolutionLayout = content.findViewById(R.id.resolution_layout)
        deviceLayout = content.findViewById(R.id.device_layout)
        locationLayout = content.findViewById(R.id.location_layout)
        focalLengthLayout = content.findViewById(R.id.focal_length_layout)
        apertureLayout = content.findViewById(R.id.aperture_layout)
        durationLayout = content.findViewById(R.id.duration_layout)
        return content
    }

    override fun onStart() {
        super.onStart()
        // The size comes from dialog_detail_width and dialog_detail_height; clearing the decor
        // background here and making the window background transparent in onViewCreated leaves
        // only the layout's own background visible.
        getDialog()?.getWindow()?.setGravity(Gravity.CENTER)
        context?.let { ctx ->
            getDialog()?.getWindow()?.setLayout(
                ctx.resources.getDimensionPixelSize(R.dimen.dialog_detail_width),
                ctx.resources.getDimensionPixelSize(R.dimen.dialog_detail_height)
            )
        }
        getDialog()?.getWindow()?.getDecorView()?.setBackgroundResource(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        getDialog()?.getWindow()?.setBackgroundDrawableResource(android.R.color.transparent)
        // Without the argument the views stay as inflated and nothing is filled in.
        val mediaItem = arguments?.getParcelable<MediaItem>("media_item") ?: return
        // Recycled and private items are read from their own copies instead of the original path
        val path = (if (!mediaItem.isRecycled && !mediaItem.isCopied) {
            mediaItem.path2
        } else {
            if (mediaItem.isRecycled) {
                mediaItem.recyclePath
            } else {
                mediaItem.copiedPath
            }
        }) ?: return

        File(path).let { file ->
            if (!file.exists()) {
                context?.let { ctx ->
                    Toast.makeText(ctx, R.string.disk_io_error, Toast.LENGTH_SHORT).show()
                    dismiss()
                }
                return
            }
            nameView.text = file.name
            // DateFormatUtils treats timestamp as epoch milliseconds and formats it in the default
            // time zone with a 24-hour clock.
            timeView.text = DateFormatUtils.format(mediaItem.timestamp, "yyyy/MM/dd HH:mm:ss")

            if (mediaItem is ImageItem) {
                // A zero width or height hides the row; a width of 4000 and height of 3000 give
                // "4000 x 3000".
                if (mediaItem.width != 0 && mediaItem.height != 0) {
                    resolutionView.text = mediaItem.width.toString() + " x " + mediaItem.height
                } else {
                    resolutionLayout.visibility = View.GONE
                }
                // EXIF is read only for the image MIME types that carry it.
                if (mediaItem.mimeType2?.let { ExifInterface.isSupportedMimeType(it) } == true) {
                    val exifReader = ExifInterface(path)
                    val make = exifReader.getAttribute("Make")
                    val model = exifReader.getAttribute("Model")
                    // The device row needs both Make and Model, joined with one space.
                    if (make != null && model != null) {
                        val deviceInfo = "${make} ${model}"
                        deviceLayout.visibility = View.VISIBLE
                        deviceView.text = deviceInfo
                    }
                    val s1 = exifReader.getAttributeDouble("FocalLength", 0.0)
                    // A missing or zero FocalLength keeps the row hidden; a value of 4.5 is shown
                    // as "4.5mm".
                    if (s1 != 0.0) {
                        val s2 = exifReader.getAttributeDouble("FocalLength", 0.0)
                        val focalLength = "${s2}mm"
                        focalLengthLayout.visibility = View.VISIBLE
                        focalLengthView.text = focalLength
                    }
                    val fNumberStr = exifReader.getAttribute("FNumber")
                    // FNumber is shown as its raw EXIF string after "f/".
                    if (fNumberStr != null) {
                        val aperture = "f/${fNumberStr}"
                        apertureLayout.visibility = View.VISIBLE
                        apertureView.text = aperture
                    }
                }
            } else if (mediaItem is VideoItem) {
                // A stored resolution string wins over width and height; with neither, the row is
                // hidden.
                val resString = mediaItem.resolution
                if (resString != null) {
                    resolutionView.text = resString
                    resolutionLayout.visibility = View.VISIBLE
                } else if (mediaItem.width != 0 && mediaItem.height != 0) {
                    resolutionView.text = mediaItem.width.toString() + " x " + mediaItem.height
                    resolutionLayout.visibility = View.VISIBLE
                } else {
                    resolutionLayout.visibility = View.GONE
                }
                durationLayout.visibility = View.VISIBLE
                durationView.text = DateFormatter.formatDuration(mediaItem.duration)
            }

            // Fall back to the file length when no size is stored
            var size = mediaItem.size
            // Only a negative stored size triggers the fallback, and only when path2 is set; the
            // length then comes from the file actually opened, which may be the recycled or copied
            // one.
            if (size < 0 && mediaItem.path2 != null) {
                size = file.length()
            }
            sizeView.text = FileSizeUtils.formatSize(size)
            // Copied items show the cgallery_encrypted string instead of a path.
            if (mediaItem.isCopied) {
                pathView.setText(R.string.cgallery_encrypted)
            } else {
                pathView.text = mediaItem.path2
            }

            // The location row appears only when countryName is set, though countryName itself is
            // not put in the text. Parts follow the order address, adminArea, locality,
            // thoroughfare, each after address preceded by ", "; address "A" and locality "L"
            // alone give "A, L".
            mediaItem.countryName?.let {
                val location = StringBuilder()
                mediaItem.address?.let { addr ->
                    location.append(addr)
                }
                mediaItem.adminArea?.let { area ->
                    location.append(", ").append(area)
                }
                mediaItem.locality?.let { local ->
                    location.append(", ").append(local)
                }
                mediaItem.thoroughfare?.let { through ->
                    location.append(", ").append(through)
                }
                locationLayout.visibility = View.VISIBLE
                locationView.text = location.toString()
            }
        }
    }
}
