/*
 * Keeps every proc, algorithm, output and picture frame in one map under increasing Long handles,
 * so callers hold only numbers and each lookup is a type-checked cast that yields null for a wrong
 * or released handle. A picture enters as unpremultiplied ARGB ints. `process` turns the ints into
 * float channels, runs each algorithm's effect in list order, and packs the result back. `render`
 * sends the bytes to GpuImageProcNativeBridge.onImageAvailable, and `applyBitmap` writes them back
 * into the caller's bitmap. The effects share helpers for per-pixel loops, blending toward a
 * second image, and a three-pass box blur.
 */
package com.fenvaro.media.matrix.proc

import android.graphics.Bitmap
import com.fenvaro.media.matrix.proc.output.ImageDataOutput
import image.filter.FilterType
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlin.math.cbrt
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The image processor behind GpuImageProcNativeBridge's functions, computed on the CPU: the procs,
 * algorithms, parameters, image frames and outputs that the bridge hands out as handles.
 *
 * A proc keeps the last bitmap sent to it and renders it again through its algorithms, in the
 * order they were added, whenever one of their parameters changes; each render goes to the proc's
 * output through onImageAvailable while output is on. A bitmap applied to it is rendered in place.
 */
internal object ImageProcEngine {
    /**
     * Holds objects of every kind. nextHandle only grows, so a handle is never reused. After
     * release, a lookup finds nothing and the public functions return without effect.
     */
    private val handles = ConcurrentHashMap<Long, Any>()
    /**
     * The set that invalidateAlgorithm searches for procs holding an algorithm. A proc leaves it
     * only through releaseGpuImageProc.
     */
    private val procs = ConcurrentHashMap.newKeySet<Proc>()
    /**
     * Starts at 1, so 0 is never handed out as a handle.
     */
    private val nextHandle = AtomicLong(1)

    /**
     * render reads all four fields. algorithms is copy-on-write, so a render can iterate it while
     * another thread adds or removes an algorithm.
     */
    private class Proc {
        var canOutput = true
        var output: ImageDataOutput? = null
        val algorithms = CopyOnWriteArrayList<Alg>()
        var input: Frame? = null
    }

    /**
     * key picks the branch of apply. A key no branch matches leaves the picture unchanged.
     */
    private class Alg(val key: Long) {
        val params = ConcurrentHashMap<String, Any>()
        /**
         * A value stored as another type, for example a Double, fails the cast and reads as the
         * default.
         */
        fun float(name: String, default: Float) = params[name] as? Float ?: default
        fun bool(name: String) = params[name] as? Boolean ?: false
    }

    /** Unpremultiplied ARGB pixels. */
    private class Frame(val width: Int, val height: Int, val pixels: IntArray)

    /**
     * getAndIncrement gives each caller a distinct number, even when called from several threads
     * at once.
     */
    private fun put(value: Any): Long {
        val handle = nextHandle.getAndIncrement()
        handles[handle] = value
        return handle
    }

    private fun proc(ptr: Long) = handles[ptr] as? Proc
    private fun alg(ptr: Long) = handles[ptr] as? Alg

    /**
     * The proc goes into both handles and procs, so parameter changes can find it.
     */
    fun createGpuImageProc(): Long = put(Proc().also { procs.add(it) })

    /**
     * The handle leaves the map, and the object it held is taken out of procs. Algorithms added to
     * the proc keep their own handles.
     */
    fun releaseGpuImageProc(ptr: Long) {
        procs.remove(handles.remove(ptr))
    }

    /**
     * A handle that is missing or is not an output sets output to null, which makes render return
     * early.
     */
    fun setDataOutput(ptr: Long, output: Long) {
        proc(ptr)?.output = handles[output] as? ImageDataOutput
    }

    /**
     * Switching output back on does not render by itself. The next sendBitmap or parameter change
     * does.
     */
    fun setCanOutput(ptr: Long, canOutput: Boolean) {
        proc(ptr)?.canOutput = canOutput
    }

    fun createImageDataOutput(output: ImageDataOutput): Long = put(output)

    /**
     * The algorithm starts with no parameters, so each effect reads its neutral defaults until
     * setParameter stores values.
     */
    fun createAlgorithm(key: Long): Long = put(Alg(key))

    /** An algorithm's parameters live on it, so their handle is the algorithm's. */
    fun getParameter(ptr: Long): Long = ptr

    /**
     * The contains check keeps an algorithm from running twice in one render. Adding does not
     * render; the next parameter change or sendBitmap does.
     */
    fun addAlgorithm(ptr: Long, alg: Long) {
        val algorithm = alg(alg) ?: return
        val proc = proc(ptr) ?: return
        if (!proc.algorithms.contains(algorithm)) proc.algorithms.add(algorithm)
    }

    /**
     * Removing does not render again either.
     */
    fun removeAlgorithm(ptr: Long, alg: Long) {
        val algorithm = alg(alg) ?: return
        proc(ptr)?.algorithms?.remove(algorithm)
    }

    /**
     * A null value removes the parameter. Either way, the previous value comes back, so a replaced
     * look-up table frame can be dropped from handles.
     */
    fun setParameter(ptr: Long, key: String, value: Any?) {
        val algorithm = alg(ptr) ?: return
        val old = if (value == null) algorithm.params.remove(key) else algorithm.params.put(key, value)
        // a look-up table frame belongs to the algorithm that holds it
        if (key == "lut_frame" && old != value && old is Long) handles.remove(old)
        // Runs after the map update, so every render sees the new value.
        invalidateAlgorithm(ptr)
    }

    /** Renders again every proc that holds the algorithm and has a picture. */
    fun invalidateAlgorithm(ptr: Long) {
        val algorithm = alg(ptr) ?: return
        // Walks every live proc. The work grows with the number of procs, not with the number
        // using this algorithm.
        for (proc in procs) {
            if (proc.algorithms.contains(algorithm)) render(proc)
        }
    }

    /**
     * Frames made here are what the lut_frame parameter refers to.
     */
    fun createImageFrameFromBitmap(bitmap: Bitmap): Long = put(read(bitmap))

    /** Keeps the picture and renders it to the output. */
    fun sendBitmap(ptr: Long, bitmap: Bitmap) {
        val proc = proc(ptr) ?: return
        // The pixels are copied when sent, so later changes to the bitmap do not reach renders
        // until it is sent again.
        proc.input = read(bitmap)
        render(proc)
    }

    /** Renders the bitmap through the proc's algorithms into itself. */
    fun applyBitmap(ptr: Long, bitmap: Bitmap): Boolean {
        val proc = proc(ptr) ?: return false
        // Uses the proc's algorithms but leaves its input and output alone, and sends nothing to
        // onImageAvailable.
        val frame = process(read(bitmap), proc.algorithms)
        // bytes lays the pixels out as an ARGB_8888 bitmap holds them, and copyPixelsFromBuffer
        // copies them straight into this bitmap's memory.
        ByteBuffer.wrap(bytes(frame)).let { bitmap.copyPixelsFromBuffer(it) }
        return true
    }

    private fun render(proc: Proc) {
        // Locking on the proc keeps two renders of it, for example a parameter change and a
        // sendBitmap on different threads, from running at once. Their onImageAvailable calls
        // therefore come one after another.
        synchronized(proc) {
            // Until a picture, an output and canOutput are all present, nothing is processed.
            val input = proc.input ?: return
            val output = proc.output ?: return
            if (!proc.canOutput) return
            val frame = process(input, proc.algorithms)
            GpuImageProcNativeBridge.onImageAvailable(output, bytes(frame), frame.width, frame.height)
        }
    }

    private fun read(bitmap: Bitmap): Frame {
        val pixels = IntArray(bitmap.width * bitmap.height)
        // getPixels fills unpremultiplied ARGB ints row by row, with a stride of the width.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return Frame(bitmap.width, bitmap.height, pixels)
    }

    /** The frame as an ARGB_8888 bitmap holds it in memory, four bytes a pixel. */
    private fun bytes(frame: Frame): ByteArray {
        // A temporary bitmap converts the ints into the bitmap's in-memory byte layout. It is
        // recycled as soon as the copy is made.
        val bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(frame.pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        val buffer = ByteBuffer.allocate(frame.width * frame.height * 4)
        bitmap.copyPixelsToBuffer(buffer)
        bitmap.recycle()
        return buffer.array()
    }

    /** The working picture: channels in 0..1. */
    private class Image(val width: Int, val height: Int) {
        /**
         * Floats let effects push values outside 0..1 between steps. Values are clamped only by
         * channel(), at packing time.
         */
        val r = FloatArray(width * height)
        val g = FloatArray(width * height)
        val b = FloatArray(width * height)
        /**
         * Alpha is kept as 0..255 and no effect changes it.
         */
        val alpha = IntArray(width * height)
        /**
         * These are the Rec. 709 luma weights. Pure green (0, 1, 0) gives 0.7152.
         */
        fun luma(i: Int) = 0.2126f * r[i] + 0.7152f * g[i] + 0.0722f * b[i]
        fun copy() = Image(width, height).also {
            r.copyInto(it.r); g.copyInto(it.g); b.copyInto(it.b); alpha.copyInto(it.alpha)
        }
    }

    private fun process(frame: Frame, algorithms: List<Alg>): Frame {
        val image = Image(frame.width, frame.height)
        for (i in frame.pixels.indices) {
            val c = frame.pixels[i]
            // ushr keeps alpha in 0..255 even when the top bit is set. The colour shifts are
            // masked instead.
            image.alpha[i] = c ushr 24
            image.r[i] = (c shr 16 and 0xFF) / 255f
            image.g[i] = (c shr 8 and 0xFF) / 255f
            image.b[i] = (c and 0xFF) / 255f
        }
        // Order matters: exposure before curves is not the same picture as curves before exposure.
        for (algorithm in algorithms) apply(algorithm, image)
        val pixels = IntArray(frame.pixels.size)
        for (i in pixels.indices) {
            pixels[i] = (image.alpha[i] shl 24) or (channel(image.r[i]) shl 16) or
                (channel(image.g[i]) shl 8) or channel(image.b[i])
        }
        return Frame(frame.width, frame.height, pixels)
    }

    /**
     * Clamps, then rounds: 0.5 gives 127.5, which rounds to 128; 1.3 gives 255; -0.1 gives 0.
     */
    private fun channel(value: Float) = (value.coerceIn(0f, 1f) * 255f).roundToInt()

    /**
     * Inlined, so the per-pixel lambdas cost no call or allocation.
     */
    private inline fun eachPixel(image: Image, change: (Int) -> Unit) {
        for (i in 0 until image.width * image.height) change(i)
    }

    private fun apply(alg: Alg, image: Image) {
        when (alg.key) {
            FilterType.BASE_EXPOSURE.key -> {
                // The exposure is in stops: 1 doubles each channel, -1 halves it, and 0 skips the
                // loop.
                val factor = 2f.pow(alg.float("exposure", 0f))
                if (factor != 1f) eachPixel(image) { image.r[it] *= factor; image.g[it] *= factor; image.b[it] *= factor }
            }
            FilterType.BASE_CONTRAST.key -> {
                // The contrast factor scales each channel's distance from mid-grey. With 2, a
                // value of 0.75 becomes 1.0 and 0.25 becomes 0.
                val contrast = alg.float("contrast", 1f)
                if (contrast != 1f) eachPixel(image) {
                    image.r[it] = (image.r[it] - 0.5f) * contrast + 0.5f
                    image.g[it] = (image.g[it] - 0.5f) * contrast + 0.5f
                    image.b[it] = (image.b[it] - 0.5f) * contrast + 0.5f
                }
            }
            FilterType.BASE_SATURATION.key -> saturate(image, alg.float("saturation", 1f), 0f)
            FilterType.BASE_VIBRANCE.key -> saturate(image, 1f, alg.float("vibrance", 0f))
            FilterType.BASE_BRIGHTNESS.key -> {
                val brightness = alg.float("brightness", 0f)
                if (brightness != 0f) eachPixel(image) { image.r[it] += brightness; image.g[it] += brightness; image.b[it] += brightness }
            }
            FilterType.BASE_SHADOWS.key -> {
                // shadows lifts the dark tones, highlights below 1 pulls the bright ones down
                val shadows = alg.float("shadows", 0f)
                val highlights = alg.float("highlights", 1f)
                if (shadows != 0f || highlights != 1f) eachPixel(image) {
                    val l = image.luma(it).coerceIn(0f, 1f)
                    // With shadows 0.5, a dark pixel of luma 0.2 gains 2·0.5·0.8² = 0.64, while
                    // luma 0.9 gains only 0.01. With highlights 0.5, luma 0.9 loses 2·0.5·0.81 =
                    // 0.81.
                    val shift = 2f * shadows * (1 - l) * (1 - l) - 2f * (1 - highlights) * l * l
                    image.r[it] += shift; image.g[it] += shift; image.b[it] += shift
                }
            }
            FilterType.BASE_HUE.key -> hue(image, alg.float("hueAdjust", 0f))
            FilterType.BASE_COLOR_TEMPERATURE.key -> {
                val warmth = alg.float("temperature", 0f)
                if (warmth != 0f) eachPixel(image) {
                    // Warmth 1 scales red by 1.3, green by 1.05 and blue by 0.7. Negative warmth
                    // cools the picture instead.
                    image.r[it] *= 1f + 0.3f * warmth
                    image.g[it] *= 1f + 0.05f * warmth
                    image.b[it] *= 1f - 0.3f * warmth
                }
            }
            FilterType.BASE_SHARPNESS.key -> {
                val sharpness = alg.float("sharpness", 0f)
                if (sharpness > 0f) {
                    val soft = blurred(image, 1)
                    // A negative weight pushes each pixel away from its blur. With sharpness 0.5
                    // the weight is -1, so 0.6 next to a blur of 0.5 becomes 0.7.
                    mixWith(image, soft) { -2f * sharpness }
                }
            }
            FilterType.BASE_CURVES.key -> {
                // A missing gradient, or one shorter than 256 bytes, leaves that channel
                // unchanged.
                curve(image.r, alg.params["red_gradient"] as? ByteArray)
                curve(image.g, alg.params["green_gradient"] as? ByteArray)
                curve(image.b, alg.params["blue_gradient"] as? ByteArray)
            }
            FilterType.BASE_BLACK_WHITE.key -> {
                val intensity = alg.float("intensity", 0f)
                // Intensity 1 gives full grey, and 0.5 moves each channel halfway to the luma.
                if (intensity != 0f) eachPixel(image) {
                    val l = image.luma(it)
                    image.r[it] += (l - image.r[it]) * intensity
                    image.g[it] += (l - image.g[it]) * intensity
                    image.b[it] += (l - image.b[it]) * intensity
                }
            }
            FilterType.BASE_NOISE.key -> {
                val amount = alg.float("grain_amount", 0f)
                // The cell side in pixels: grain size 0 gives 1, and grain size 1 gives 4.
                val cell = 1 + (alg.float("grain_size", 0f) * 3).toInt()
                if (amount > 0f) for (y in 0 until image.height) for (x in 0 until image.width) {
                    // The hash depends only on the cell's column and row, so the grain pattern is
                    // the same on every render. Int overflow wraps.
                    var hash = (x / cell) * 73856093 xor (y / cell) * 19349663
                    hash = hash xor (hash ushr 13)
                    hash *= 1274126177
                    // Sixteen bits of the hash map to -0.5..0.5. At amount 1 the shift is at most
                    // ±0.2.
                    val noise = ((hash ushr 8) and 0xFFFF) / 65535f - 0.5f
                    val i = y * image.width + x
                    val shift = noise * amount * 0.4f
                    image.r[i] += shift; image.g[i] += shift; image.b[i] += shift
                }
            }
            FilterType.BASE_MOSAIC.key -> mosaic(image, alg.float("mosaicType", 3f))
            FilterType.BASE_DARK_CORNER.key -> {
                // radius is how dark the corners get, strength how far in the darkening reaches
                val amount = alg.float("radius", 0f).coerceIn(0f, 1f)
                val start = (1f - alg.float("strength", 0.5f)).coerceIn(0f, 0.99f)
                if (amount > 0f) {
                    val cx = image.width / 2f
                    val cy = image.height / 2f
                    val reach = sqrt(cx * cx + cy * cy)
                    for (y in 0 until image.height) for (x in 0 until image.width) {
                        // Distance as a share of centre-to-corner: 0 at the centre, 1 in each
                        // corner.
                        val d = sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) / reach
                        val t = ((d - start) / (1f - start)).coerceIn(0f, 1f)
                        // This is a smoothstep curve. With strength 0.5, start is 0.5, and a pixel
                        // at d = 0.75 gets t = 0.5 and a factor of 1 - amount·0.5.
                        val factor = 1f - amount * t * t * (3 - 2 * t)
                        val i = y * image.width + x
                        image.r[i] *= factor; image.g[i] *= factor; image.b[i] *= factor
                    }
                }
            }
            // The defaults of -1 turn white balance off unless a point is set.
            FilterType.BASE_W_BALANCE.key -> whiteBalance(image, alg.float("wBalanceX", -1f), alg.float("wBalanceY", -1f))
            FilterType.LOOKUP_TABLE_FILTER.key -> {
                // A stale or non-frame handle yields null, and the effect is skipped.
                val table = (alg.params["lut_frame"] as? Long)?.let { handles[it] as? Frame }
                if (table != null) lookUp(image, table, alg.float("intensity", 1f))
            }
            FilterType.LENS_BLUR.key -> lensBlur(image, alg)
            FilterType.SKIN_SMOOTH.key -> {
                val intensity = alg.float("smooth_intensity", 0f)
                if (intensity > 0f) {
                    // The blur radius is 1% of the shorter side, at least 1 pixel.
                    val soft = blurred(image, max(1, min(image.width, image.height) / 100))
                    // the soft picture shows where it is close to the sharp one: skin, not edges
                    mixWith(image, soft) {
                        val diff = (abs(soft.r[it] - image.r[it]) + abs(soft.g[it] - image.g[it]) + abs(soft.b[it] - image.b[it])) / 3
                        // Where soft and sharp agree (diff 0) the full intensity applies. At a
                        // mean difference of 0.125 or more the weight is 0.
                        intensity * (1f - diff * 8f).coerceIn(0f, 1f)
                    }
                }
            }
            FilterType.FOGGED.key -> {
                // Intensity is capped at weight 0.6, pulling each channel toward the fixed pale
                // colour below.
                val intensity = alg.float("intensity", 0f).coerceIn(0f, 1f) * 0.6f
                if (intensity > 0f) eachPixel(image) {
                    image.r[it] += (0.9f - image.r[it]) * intensity
                    image.g[it] += (0.92f - image.g[it]) * intensity
                    image.b[it] += (0.95f - image.b[it]) * intensity
                }
            }
            // Does nothing unless use_sketch is true.
            FilterType.LEGACY_SKETCH.key -> if (alg.bool("use_sketch")) sketch(image, alg.float("stroke_intensity", 0f), alg.bool("color_sketch"))
        }
    }

    /** saturation scales every colour's distance from its grey; vibrance most the dull ones. */
    private fun saturate(image: Image, saturation: Float, vibrance: Float) {
        if (saturation == 1f && vibrance == 0f) return
        eachPixel(image) {
            val r = image.r[it]; val g = image.g[it]; val b = image.b[it]
            val l = image.luma(it)
            val chroma = max(r, max(g, b)) - min(r, min(g, b))
            // With saturation 1 and vibrance 1, a dull pixel of chroma 0.1 is scaled by 1.9, while
            // a vivid one of chroma 0.9 only by 1.1.
            val scale = saturation + vibrance * (1f - chroma.coerceIn(0f, 1f))
            image.r[it] = l + (r - l) * scale
            image.g[it] = l + (g - l) * scale
            image.b[it] = l + (b - l) * scale
        }
    }

    /** Turns each colour round the grey axis by the angle, in radians. */
    private fun hue(image: Image, angle: Float) {
        if (angle == 0f) return
        val cosA = cos(angle)
        val sinA = sin(angle)
        // This is a rotation about the unit vector (1,1,1)/√3. Because m0 + m1 + m2 = 1, greys (r
        // = g = b) stay unchanged.
        val k = 1f / 3f
        val s = sqrt(k)
        val m0 = cosA + (1 - cosA) * k
        val m1 = k * (1 - cosA) - s * sinA
        val m2 = k * (1 - cosA) + s * sinA
        eachPixel(image) {
            val r = image.r[it]; val g = image.g[it]; val b = image.b[it]
            image.r[it] = r * m0 + g * m1 + b * m2
            image.g[it] = r * m2 + g * m0 + b * m1
            image.b[it] = r * m1 + g * m2 + b * m0
        }
    }

    private fun curve(channel: FloatArray, table: ByteArray?) {
        // The value is rounded to 0..255 to index the table. The byte is read unsigned.
        if (table == null || table.size < 256) return
        for (i in channel.indices) {
            channel[i] = (table[(channel[i].coerceIn(0f, 1f) * 255f).roundToInt()].toInt() and 0xFF) / 255f
        }
    }

    /** Makes the colour of the picked point grey, and the rest with it. */
    private fun whiteBalance(image: Image, x: Float, y: Float) {
        // Off only when both coordinates are negative. A single negative one is clamped to 0.
        if (x < 0 && y < 0) return
        val px = x.toInt().coerceIn(0, image.width - 1)
        val py = y.toInt().coerceIn(0, image.height - 1)
        var r = 0f; var g = 0f; var b = 0f; var n = 0
        // Averages up to a 5×5 patch, clipped at the borders: in a corner, n is 9.
        for (sy in max(0, py - 2)..min(image.height - 1, py + 2)) for (sx in max(0, px - 2)..min(image.width - 1, px + 2)) {
            val i = sy * image.width + sx
            r += image.r[i]; g += image.g[i]; b += image.b[i]; n++
        }
        // A floor of 1/255 keeps the division below from reaching zero.
        r = max(r / n, 1f / 255f); g = max(g / n, 1f / 255f); b = max(b / n, 1f / 255f)
        val grey = (r + g + b) / 3f
        // For a patch of (0.6, 0.5, 0.4), grey is 0.5 and the gains are 0.833, 1 and 1.25, each
        // held within 0.25..4.
        val gr = (grey / r).coerceIn(0.25f, 4f)
        val gg = (grey / g).coerceIn(0.25f, 4f)
        val gb = (grey / b).coerceIn(0.25f, 4f)
        eachPixel(image) { image.r[it] *= gr; image.g[it] *= gg; image.b[it] *= gb }
    }

    /**
     * A square table of side n * t, n levels a channel in t * t tiles: blue picks the tile (row by
     * row), red runs across it and green down.
     */
    private fun lookUp(image: Image, table: Frame, intensity: Float) {
        // For example, a 512-wide table gives the cube root of 262144, which is 64 levels, in 8
        // tiles a side, and 64·8 = 512.
        val levels = cbrt((table.width * table.width).toDouble()).roundToInt()
        val tiles = sqrt(levels.toDouble()).roundToInt()
        // A table whose shape does not fit this layout is ignored.
        if (levels < 2 || levels * tiles != table.width || table.height < table.width) return
        val top = (levels - 1).toFloat()
        val out = FloatArray(3)
        // Allocated once per call and reused for every pixel.
        val low = FloatArray(3)
        eachPixel(image) {
            val bf = image.b[it].coerceIn(0f, 1f) * top
            val b0 = floor(bf).toInt()
            val b1 = min(b0 + 1, levels - 1)
            val rf = image.r[it].coerceIn(0f, 1f) * top
            val gf = image.g[it].coerceIn(0f, 1f) * top
            sample(table, levels, tiles, b0, rf, gf, low)
            // Samples the two nearest blue tiles bilinearly, then blends them by the fraction of
            // blue, which makes a trilinear look-up.
            sample(table, levels, tiles, b1, rf, gf, out)
            val t = bf - b0
            for (c in 0..2) out[c] = low[c] + (out[c] - low[c]) * t
            // At intensity 1 the pixel takes the table's colour. At 0.5 it moves halfway there.
            image.r[it] += (out[0] - image.r[it]) * intensity
            image.g[it] += (out[1] - image.g[it]) * intensity
            image.b[it] += (out[2] - image.b[it]) * intensity
        }
    }

    private fun sample(table: Frame, levels: Int, tiles: Int, blue: Int, rf: Float, gf: Float, out: FloatArray) {
        // Blue 10 with 8 tiles and 64 levels lies in column 2, row 1, so left is 128 and top is
        // 64.
        val left = (blue % tiles) * levels
        val top = (blue / tiles) * levels
        val x0 = floor(rf).toInt(); val x1 = min(x0 + 1, levels - 1)
        val y0 = floor(gf).toInt(); val y1 = min(y0 + 1, levels - 1)
        val tx = rf - x0; val ty = gf - y0
        val c00 = table.pixels[(top + y0) * table.width + left + x0]
        val c10 = table.pixels[(top + y0) * table.width + left + x1]
        val c01 = table.pixels[(top + y1) * table.width + left + x0]
        val c11 = table.pixels[(top + y1) * table.width + left + x1]
        for (c in 0..2) {
            // A shift of 16, 8 or 0 selects red, green or blue.
            val shift = 16 - 8 * c
            val a = (c00 shr shift and 0xFF) + ((c10 shr shift and 0xFF) - (c00 shr shift and 0xFF)) * tx
            val b = (c01 shr shift and 0xFF) + ((c11 shr shift and 0xFF) - (c01 shr shift and 0xFF)) * tx
            out[c] = (a + (b - a) * ty) / 255f
        }
    }

    /**
     * Blurs by intensity; with a lens radius (a share of the width, as a diameter) round the touch
     * point (in pixels) stays sharp and the blur grows over gradient_radius of it.
     */
    private fun lensBlur(image: Image, alg: Alg) {
        val intensity = alg.float("intensity", 0f)
        if (intensity <= 0f) return
        // The blur radius grows with intensity. Intensity 1 on a 1080-pixel shorter side gives 36.
        val soft = blurred(image, max(1, (intensity * min(image.width, image.height) / 30f).roundToInt()))
        // lens_radius 0.2 on a width of 1000 gives a sharp circle of radius 100 pixels.
        val lens = alg.float("lens_radius", 0f) * image.width / 2f
        val x = alg.float("touch_x", -1f)
        val y = alg.float("touch_y", -1f)
        // Without a lens or a touch point, the whole picture takes the blur.
        if (lens <= 0f || (x < 0 && y < 0)) {
            mixWith(image, soft) { 1f }
            return
        }
        // Kept at 1 pixel or more so the division below stays finite.
        val gradient = max(1f, alg.float("gradient_radius", 0f) * lens)
        // The weight is 0 inside the lens and climbs linearly to 1 at lens plus gradient. With
        // lens 100 and gradient 50, distance 125 gets 0.5.
        mixWith(image, soft) {
            val dx = it % image.width - x
            val dy = it / image.width - y
            ((sqrt(dx * dx + dy * dy) - lens) / gradient).coerceIn(0f, 1f)
        }
    }

    /** A pencil drawing: the grey picture dodged by its blurred negative, in colour if asked. */
    private fun sketch(image: Image, stroke: Float, colour: Boolean) {
        val negative = Image(image.width, image.height)
        // Only the red array of negative is filled and read.
        eachPixel(image) { negative.r[it] = 1f - image.luma(it) }
        val soft = blurred(negative, max(1, min(image.width, image.height) / 150))
        eachPixel(image) {
            val grey = 1f - negative.r[it]
            // Dividing the grey by one minus the blurred negative makes a dodge. The exponent,
            // from 1 to 4 as stroke goes from 0 to 1, darkens the lines.
            val drawing = (grey / max(1e-3f, 1f - soft.r[it])).coerceIn(0f, 1f).pow(1f + stroke * 3f)
            if (colour) {
                image.r[it] *= drawing; image.g[it] *= drawing; image.b[it] *= drawing
            } else {
                image.r[it] = drawing; image.g[it] = drawing; image.b[it] = drawing
            }
        }
    }

    /**
     * Cells of one colour: squares, triangles and hexagons for the types 0, 1 and 2; from 3 on,
     * squares whose side grows with the type (3 leaves single pixels).
     */
    private fun mosaic(image: Image, type: Float) {
        val longSide = max(image.width, image.height)
        val shape = if (type < 3f) type.toInt() else 0
        // With a longer side of 1200, types below 3 get cells of 40 pixels. Type 90 gives
        // 90/360·1200/12 = 25.
        val cell = if (type < 3f) max(2, longSide / 30) else (type / 360f * longSide / 12f).roundToInt()
        // One-pixel cells would change nothing.
        if (cell <= 1) return
        val cellOf = IntArray(image.width * image.height)
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val col = x / cell
            val row = y / cell
            cellOf[y * image.width + x] = when (shape) {
                // each square split along its diagonal
                1 -> (row * (image.width / cell + 1) + col) * 2 + if (x % cell > y % cell) 1 else 0
                // rows of cells, every other row set off by half a cell, each pixel to the nearest centre
                2 -> {
                    var best = 0
                    var bestDistance = Float.MAX_VALUE
                    for (r in row - 1..row + 1) for (c in col - 1..col + 1) {
                        val cx = c * cell + cell / 2f + if (r and 1 == 1) cell / 2f else 0f
                        val cy = r * cell + cell / 2f
                        val d = (x - cx) * (x - cx) + (y - cy) * (y - cy)
                        // Neighbour rows and columns can be -1, so they are offset by one. A
                        // stride of width/cell + 3 keeps the ids distinct and non-negative.
                        if (d < bestDistance) { bestDistance = d; best = (r + 1) * (image.width / cell + 3) + c + 1 }
                    }
                    best
                }
                else -> row * (image.width / cell + 1) + col
            }
        }
        // Ids may skip numbers. Their sizes stay 0, but only ids that occur are ever divided.
        val count = (cellOf.maxOrNull() ?: 0) + 1
        val sums = FloatArray(count * 3)
        val sizes = IntArray(count)
        eachPixel(image) {
            val c = cellOf[it]
            sums[c * 3] += image.r[it]; sums[c * 3 + 1] += image.g[it]; sums[c * 3 + 2] += image.b[it]; sizes[c]++
        }
        eachPixel(image) {
            val c = cellOf[it]
            image.r[it] = sums[c * 3] / sizes[c]; image.g[it] = sums[c * 3 + 1] / sizes[c]; image.b[it] = sums[c * 3 + 2] / sizes[c]
        }
    }

    /** Moves each pixel toward the other picture's by the weight (below 0, away from it). */
    private inline fun mixWith(image: Image, other: Image, weight: (Int) -> Float) {
        eachPixel(image) {
            val w = weight(it)
            // Weight 1 takes the other picture's value, and 0 keeps this one.
            image.r[it] += (other.r[it] - image.r[it]) * w
            image.g[it] += (other.g[it] - image.g[it]) * w
            image.b[it] += (other.b[it] - image.b[it]) * w
        }
    }

    /** Three box blurs of the radius, near a gaussian. */
    private fun blurred(image: Image, radius: Int): Image {
        // Works on a copy, so the caller still has the sharp picture to mix with.
        val soft = image.copy()
        val line = FloatArray(max(image.width, image.height))
        // Each channel gets three rounds, each a horizontal then a vertical pass.
        for (channel in arrayOf(soft.r, soft.g, soft.b)) repeat(3) {
            for (y in 0 until image.height) box(channel, y * image.width, 1, image.width, radius, line)
            for (x in 0 until image.width) box(channel, x, image.width, image.height, radius, line)
        }
        return soft
    }

    private fun box(data: FloatArray, start: Int, step: Int, length: Int, radius: Int, line: FloatArray) {
        // The line is copied first because data is overwritten while the window still needs the
        // old values.
        for (i in 0 until length) line[i] = data[start + i * step]
        var sum = 0f
        // Indices past the edges are clamped, so edge pixels repeat. The window holds 2·radius + 1
        // values; radius 1 averages 3.
        for (i in -radius..radius) sum += line[i.coerceIn(0, length - 1)]
        for (i in 0 until length) {
            data[start + i * step] = sum / (2 * radius + 1)
            // A running sum: each step adds the value entering the window and drops the one
            // leaving it, so the cost does not depend on the radius.
            sum += line[min(i + radius + 1, length - 1)] - line[max(i - radius, 0)]
        }
    }
}
