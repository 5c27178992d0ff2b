/*
 * Mutable record of one editing step, stored in EditHistory's lists. Its fields are public JVM
 * fields that callers read and write directly, with no checks linking one field to another.
 */
package app.editor

import android.net.Uri

import app.editor.EditHistory.EditType
import app.filter.FilterParameters

import crop.CropOptions
import crop.ImageTransformer

/**
 * A null editType stops the backward walk in EditHistory.trailingItems, and findLatestOf never
 * matches it.
 */
class EditSession {
    // ── Tool identity ──────────────────────────────────────────
    @JvmField var editType: EditType? = null
    @JvmField var selectedPosition: Int = 0

    // ── Layer data ─────────────────────────────────────────────
    @JvmField var layers: MutableList<FilterParameters?> = ArrayList()
    @JvmField var overlays: MutableList<FilterParameters?> = ArrayList()
    @JvmField var currentLayer: FilterParameters? = null

    /**
     * These three start null, unlike the tool-specific objects below, so readers must check them
     * before use.
     */
    @JvmField var effectConfig: CropOptions? = null
    @JvmField var cursor: HistoryCursor? = null
    @JvmField var filterSettings: ImageTransformer? = null

    // ── Tool-specific state ────────────────────────────────────
    @JvmField var curveState: CurveEditorState? = CurveEditorState()
    /**
     * Each new session creates its own curve, transform and layer objects, so sessions do not
     * share them by default.
     */
    @JvmField var transform: TransformOffset? = TransformOffset()
    @JvmField var layer: EditableLayer? = EditableLayer()

    // ── Rendering context ──────────────────────────────────────
    @JvmField var viewWidth: Int = 1080
    @JvmField var viewHeight: Int = 1080
    @JvmField var maxHeight: Int = 1920
    @JvmField var imageUris: List<Uri?>? = null
}
