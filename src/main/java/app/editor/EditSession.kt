package app.editor

import android.net.Uri

import app.editor.EditHistory.EditType
import app.filter.FilterParameters

import crop.CropOptions
import crop.ImageTransformer

/**
 * One step in EditHistory. A null editType makes trailingItems stop scanning at this session.
 */
class EditSession {
    // ── Tool identity ──────────────────────────────────────────
    var editType: EditType? = null
    var selectedPosition: Int = 0

    // ── Layer data ─────────────────────────────────────────────
    var layers: MutableList<FilterParameters?> = ArrayList()
    var overlays: MutableList<FilterParameters?> = ArrayList()
    var currentLayer: FilterParameters? = null

    var effectConfig: CropOptions? = null
    var cursor: HistoryCursor? = null
    var filterSettings: ImageTransformer? = null

    // ── Tool-specific state ────────────────────────────────────
    var curveState: CurveEditorState? = CurveEditorState()
    var transform: TransformOffset? = TransformOffset()
    var layer: EditableLayer? = EditableLayer()

    // ── Rendering context ──────────────────────────────────────
    var viewWidth: Int = 1080
    var viewHeight: Int = 1080
    var maxHeight: Int = 1920
    var imageUris: List<Uri?>? = null
}
