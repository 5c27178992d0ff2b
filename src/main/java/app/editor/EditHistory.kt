package app.editor

import android.graphics.Bitmap
import android.graphics.RectF
import android.util.JsonWriter

import app.edit.MultiTaskGroup
import app.request.RequestHandler
import app.filter.FilterParameters

import crop.ImageTransformer

/**
 * currentPosition counts sessions up to and including the current one, so it is 1-based and 0
 * means no session.
 */
class EditHistory : RequestHandler<MultiTaskGroup<*>> {
    @JvmField val historyList: MutableList<EditSession>
    @JvmField val snapshotList: MutableList<EditSession>
    @JvmField val cropRect: RectF = RectF(0f, 0f, 0f, 0f)
    @JvmField var filterParams: ImageTransformer? = ImageTransformer()
    @JvmField var previewBitmap: Bitmap? = null
    @JvmField var currentPosition: Int = 0
    @JvmField var overlays: MutableList<FilterParameters?> = ArrayList()

    init {
        historyList = ArrayList()
        snapshotList = ArrayList()
    }

    /**
     * Drops the undone sessions after the current one, then rebuilds snapshotList as a full copy
     * and moves currentPosition to the end. After three pushes it is 3 and current is
     * historyList[2]; after an undo and a push it is 3 again, the undone session gone.
     */
    fun push(session: EditSession) {
        while (historyList.size > currentPosition) {
            historyList.removeAt(historyList.size - 1)
        }
        historyList?.add(session)
        snapshotList.clear()
        snapshotList.addAll(historyList)
        currentPosition = snapshotList.size
    }

    /**
     * The history belongs to the editing session; nothing of it is written into the document.
     */
    override fun serialize(writer: JsonWriter) {
    }

    val current: EditSession
        /**
         * Get the current edit session.
         * Returns an empty session if no current session is available.
         */
        get() {
            // A position of 0, or one past the list end, yields a new empty session rather than
            // null.
            if (historyList != null && currentPosition <= historyList.size && currentPosition > 0) {
                return historyList.get(currentPosition - 1)
            }
            return EditSession()
        }

    fun findLatestOf(id: EditType): EditSession {
        if (historyList != null && historyList.size > 0) {
            // Searches backward from the current session only. Entries after currentPosition are
            // ignored.
            for (i in currentPosition downTo 1) {
                val j: EditSession = historyList.get(i - 1)
                if (id == j.editType) {
                    return j
                }
            }
        }
        return EditSession()
    }

    val trailingItems: MutableList<EditSession>
        /**
         * Gets all selectable items after the last base edit.
         */
        get() {
            // Collects sessions newest first until a base edit or a session without a type, then
            // reverses them. ORIGIN, TUNE, CROP at position 3 gives [TUNE, CROP].
            val out: MutableList<EditSession> = ArrayList<EditSession>()
            for (i in currentPosition downTo 1) {
                val j: EditSession = historyList.get(i - 1)
                val editType = j.editType
                if (editType == null || isBaseType(editType)) {
                    break
                }
                out.add(j)
            }

            out.reverse()
            return out
        }

    /**
     * Finds the last history item with a base type (CUTOUT or ORIGIN).
     */
    fun findLastBaseEdit(): EditSession? {
        for (i in currentPosition downTo 1) {
            val j: EditSession = historyList.get(i - 1)
            val editType = j.editType
            if (editType != null && isBaseType(editType)) {
                return j
            }
        }
        return null
    }

    /**
     * Checks if the list of edit sessions contains any "hand-drawn" effects
     * (smooth brush, blur brush, double exposure, crop, mosaic) since the last base edit.
     */
    fun containsHandEffect(items: List<EditSession>): Boolean {
        // Scans from the newest item and stops at the first base edit, so hand effects before it
        // do not count.
        for (i in items.size downTo 1) {
            val item: EditSession = items.get(i - 1)
            val editType = item.editType
            if (editType != null && isBaseType(editType)) {
                break
            }
            if (editType == EditType.SMOOTH_HAND
                || editType == EditType.BLUR_HAND
                || editType == EditType.DOUBLE_EXPOSURE
                || editType == EditType.CROP
                || editType == EditType.MOSAIC
            ) {
                return true
            }
        }
        return false
    }

    fun isBaseType(a: EditType): Boolean {
        return a == EditType.CUTOUT || a == EditType.ORIGIN
    }

    fun reset() {
        historyList?.clear()
        snapshotList.clear()
        currentPosition = 0
        // The bitmap is recycled here, so callers must not draw the old preview after reset.
        if (previewBitmap != null && !previewBitmap!!.isRecycled()) {
            previewBitmap!!.recycle()
        }
        previewBitmap = null
    }

    /**
     * Returns the total number of tool operations in the history.
     */
    val snapshotCount: Int
        get() {
            return snapshotList.size
        }

    /**
     * Stores the caller's list itself, so later changes to that list show through here.
     */
    fun updateOverlays(list: MutableList<FilterParameters?>) {
        overlays = list
    }

    /**
     * id is not the ordinal. From SMOOTH_HAND on, ids jump to 16 while ordinals continue at 10.
     */
    enum class EditType {
        ORIGIN(0),
        TUNE(1),
        FILTERS(2),
        CROP(3),
        STICKER(4),
        DRAW(5),
        TEXT(6),
        CUTOUT(7),
        BEAUTY(8),
        SMOOTH(9),
        SMOOTH_HAND(16),
        DOUBLE_EXPOSURE(17),
        BLUR(18),
        BLUR_HAND(19),
        VIGNETTE(20),
        CURVES(21),
        WB(22),
        MOSAIC(23);

        val id: Long

        private constructor(id: Long) {
            this.id = id
        }
    }
}
