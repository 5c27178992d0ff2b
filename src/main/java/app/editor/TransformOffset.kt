package app.editor

/**
 * A pair of horizontal and vertical offsets.
 */
class TransformOffset(
    var offsetX: Float = 0f,
    var offsetY: Float = 0f
)
