package crop

import android.graphics.Path

/**
 * One committed brush or eraser stroke of a layer: its path on the view and on the image, its
 * width, blur and mode, as SingleImageLayer and DoodleSticker record and redraw it.
 */
class DrawStroke {
    var linePath: Path = Path()
    var lineImagePath: Path = Path()
    var size = 0f
    /** 1 draws; 0 is the eraser. */
    var drawMode = 1
    var isEraser = false
    var viewScale = 1f
    /** The blur radius of the stroke's edge; 0 draws it sharp. */
    var gradientWidth = 0f
}
