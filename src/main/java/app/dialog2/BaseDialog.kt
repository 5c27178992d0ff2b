package app.dialog2

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window

/**
 * Base of the gallery's dialogs: no title bar and a transparent window, so only the content
 * layout's own background is drawn. Style 0 takes the context's default dialog theme.
 */
open class BaseDialog(context: Context, style: Int) : Dialog(context, style) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
