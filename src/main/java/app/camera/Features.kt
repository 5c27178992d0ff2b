/*
 * Works out the largest video size, up to 1440x1920, that the device's AVC encoder accepts and
 * publishes it as LiveData. supportSizeFlow first emits a default picked by SDK level, then, once
 * observed, runs CodecSizeProbe.probe off the main thread and emits the fitted size if a matching
 * encoder exists. The probe fits by whichever encoder axis has the larger upper bound, scales the
 * requested size to keep its aspect ratio and rounds down to the encoder's alignment. The probe's
 * alignment is also stored in supportSize as a side effect.
 */
package app.camera

import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.VideoCapabilities
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.util.Size
import androidx.lifecycle.liveData
import util.TextMeasure
import app.permission2.CodecInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Features {
    /**
     * Holds the encoder's width and height alignment after a successful probe; stays 8x8 before
     * that or when no encoder matches.
     */
    var supportSize = Size(8, 8)
        private set

    @JvmField
    val maxSize = Size(1440, 1920)

    /**
     * Must stay below maxSize, since property initializers run top to bottom and maxSize is read
     * here while the object initializes.
     */
    @JvmField
    val supportSizeFlow = getFeatureFlow(maxSize)

    object CodecSizeProbe {
        /**
         * The size rounded down to multiples of the encoder's alignments, at least one alignment
         * on each side: 1442x1922 with 16x16 gives 1440x1920.
         */
        private fun alignSize(size: Size, widthAlignment: Int, heightAlignment: Int): Size {
            val width = maxOf(size.width - size.width % widthAlignment, widthAlignment)
            val height = maxOf(size.height - size.height % heightAlignment, heightAlignment)
            return Size(width, height)
        }

        // Picks the first OMX AVC encoder and fits maxSize into its supported ranges
        fun probe(maxSize: Size): CodecInfo? {
            val mediaCodecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
            var codecInfo: MediaCodecInfo? = null
            for (info in mediaCodecList.codecInfos) {
                // Only the first codec in list order that is an encoder, has a name starting with
                // OMX. and supports video/avc is used; later matches are skipped.
                val match = info.isEncoder && info.name.startsWith("OMX.") && info.supportedTypes.contains("video/avc")
                if (match) { TextMeasure.d("MediaCodecUtil", " codec find ${info.name}") }
                if (match) {
                    codecInfo = info
                    break
                }
            }

            // Null when nothing matched or the codec reports no video capabilities, which leaves
            // the flow on its default size.
            return codecInfo?.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC)
                ?.videoCapabilities?.let {
                    // An encoder whose height range reaches at least as far as its width range is
                    // fitted by height, otherwise by width; the CodecInfo pairs the fitted size
                    // with the raw alignments.
                    val resultSize = if (it.supportedHeights.upper >= it.supportedWidths.upper) {
                        findBestMaxSizeByHeight(maxSize = maxSize, capabilities = it)
                    } else {
                        findBestMaxSizeByWidth(maxSize = maxSize, capabilities = it)
                    }
                    CodecInfo(resultSize, Size(it.widthAlignment, it.heightAlignment))
                }
        }

        // Same three-step fallback as findBestMaxSizeByHeight with the axes swapped: the size's
        // height is checked against supportedWidths, and widthRange holds the heights allowed for
        // that value.
        private fun findBestMaxSizeByWidth(maxSize: Size, capabilities: VideoCapabilities): Size {
            val standardSize = alignSize(
                maxSize, capabilities.widthAlignment, capabilities.heightAlignment
            )
            TextMeasure.d("MediaCodecUtil", "findBestMaxSizeByWidth : ===========")
            TextMeasure.d("MediaCodecUtil", "fixedMaxSize $standardSize")
            TextMeasure.d("MediaCodecUtil", "heightAlignment ${capabilities.heightAlignment}")
            TextMeasure.d("MediaCodecUtil", "capabilities.supportedHeights ${capabilities.supportedHeights}")
            TextMeasure.d("MediaCodecUtil", "capabilities.supportedWidths ${capabilities.supportedWidths}")
            val height =
                if (capabilities.supportedWidths.contains(standardSize.height)) standardSize.height
                else capabilities.supportedWidths.upper
            val widthRange = capabilities.getSupportedHeightsFor(height)
            val width = standardSize.width * height / standardSize.height
            if (widthRange.contains(width)) {
                return alignSize(
                    Size(width, height), capabilities.widthAlignment, capabilities.heightAlignment
                ).also {
                    TextMeasure.d("MediaCodecUtil", " r1 $it")
                }
            } else {
                val h = widthRange.upper
                val heightRange = capabilities.getSupportedWidthsFor(h)
                val ww = h * standardSize.height / standardSize.width
                if (heightRange.contains(ww)) {
                    return alignSize(
                        Size(h, ww), capabilities.widthAlignment, capabilities.heightAlignment
                    ).also {
                        TextMeasure.d("MediaCodecUtil", " r2 $it")
                    }
                } else {
                    return alignSize(
                        Size(
                            standardSize.width * heightRange.upper / standardSize.height,
                            heightRange.upper
                        ),
                        capabilities.widthAlignment, capabilities.heightAlignment
                    ).also {
                        TextMeasure.d("MediaCodecUtil", " r3 $it")
                    }
                }
            }
        }


        private fun findBestMaxSizeByHeight(maxSize: Size, capabilities: VideoCapabilities): Size {
            val standardSize = alignSize(
                maxSize, capabilities.widthAlignment, capabilities.heightAlignment
            )
            TextMeasure.d("MediaCodecUtil", "findBestMaxSizeByHeight : ===========")
            TextMeasure.d("MediaCodecUtil", "fixedMaxSize $standardSize")
            TextMeasure.d("MediaCodecUtil", "heightAlignment ${capabilities.heightAlignment}")
            TextMeasure.d("MediaCodecUtil", "capabilities.supportedHeights ${capabilities.supportedHeights}")
            TextMeasure.d("MediaCodecUtil", "capabilities.supportedWidths ${capabilities.supportedWidths}")
            // With 1440x1920, 16x16 alignment and heights capped at 1088, height becomes 1088 and
            // width 1440*1088/1920 = 816, giving 816x1088 if 816 is an allowed width.
            val height =
                if (capabilities.supportedHeights.contains(standardSize.height)) standardSize.height
                else capabilities.supportedHeights.upper
            val widthRange = capabilities.getSupportedWidthsFor(height)
            val width = standardSize.width * height / standardSize.height
            if (widthRange.contains(width)) {
                return alignSize(
                    Size(width, height), capabilities.widthAlignment, capabilities.heightAlignment
                ).also {
                    TextMeasure.d("MediaCodecUtil", " r1 $it")
                }
            } else {
                // Width too large for that height: take the widest allowed width and derive a
                // height with the same ratio, e.g. 720 gives 720*1920/1440 = 960, so 720x960.
                val h = widthRange.upper
                val heightRange = capabilities.getSupportedHeightsFor(h)
                val ww = h * standardSize.height / standardSize.width
                if (heightRange.contains(ww)) {
                    return alignSize(
                        Size(h, ww), capabilities.widthAlignment, capabilities.heightAlignment
                    ).also {
                        TextMeasure.d("MediaCodecUtil", " r2 $it")
                    }
                } else {
                    // Last resort uses the tallest height allowed for that width, e.g. 900 gives
                    // width 1440*900/1920 = 675, aligned down to 672x896.
                    return alignSize(
                        Size(
                            standardSize.width * heightRange.upper / standardSize.height,
                            heightRange.upper
                        ),
                        capabilities.widthAlignment, capabilities.heightAlignment
                    ).also {
                        TextMeasure.d("MediaCodecUtil", " r3 $it")
                    }
                }
            }
        }


    }


    // Emits a default size first, then the size supported by the encoder once probed
    private fun getFeatureFlow(res: Size) = liveData {
        // Strictly above O, so API 26 itself and older start at 960x1280 rather than maxSize.
        val temp = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) maxSize else Size(960, 1280)
        TextMeasure.d("Features", "temp $temp")
        emit(temp)
        // MediaCodecList enumeration runs on the IO dispatcher so the observer's thread is not
        // blocked while codecs are queried.
        val codecSupport = withContext(Dispatchers.IO) {
            CodecSizeProbe.probe(res)
        }
        TextMeasure.d("Features", "codecSupport $codecSupport")
        // When the probe returns null only the default is ever emitted and supportSize keeps 8x8.
        codecSupport?.maxSupportSize?.let {
            supportSize = codecSupport.alignment
            emit(it)
        }
    }

}
