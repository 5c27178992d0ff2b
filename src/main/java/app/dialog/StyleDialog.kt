/*
 * Shows a full-width style picker dialog that reports list taps and the confirmed choice to an
 * optional StyleListener. The list adapter reads and writes selectedIndex through its callback, so
 * a tap changes the value that the OK button reports later. The back key, a touch outside and the
 * cancel button all go through cancel(), which reaches listener.onCancel. OK uses dismiss()
 * instead, so it never triggers onCancel.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.RecyclerView
import app.adapter.StyleAdapter
import camera.selfie.editor.R

/**
 * selectedIndex starts as the caller's choice and is the one value the adapter callback and the OK
 * button share.
 */
class StyleDialog(context: Context,var selectedIndex: Int,val listener: StyleListener?) : AppCompatDialog(context, R.style.AppcompatDialog) {
    /**
     * Looked up in onCreate, so it stays null until the dialog has been created.
     */
    var editTextRoot: View?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        setContentView(R.layout.style_dialog_layout)
        val dialogWindow: Window? = window
        dialogWindow?.run {
            // The attributes are changed and then assigned back, because the window only applies
            // new width and height when attributes is set again.
            val layoutParams: WindowManager.LayoutParams = attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = layoutParams
            // The window resizes when the soft keyboard opens, instead of being covered by it.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        editTextRoot=findViewById(R.id.edit_text_root)
        val styleContainer=findViewById<RecyclerView>(R.id.style_container)
        styleContainer?.adapter= StyleAdapter(object : StyleAdapter.Callback {
            override fun onStyleClick(index: Int) {
                // The index is stored before notifying, so getCurrentStyle already returns the new
                // value if the listener asks the adapter to redraw.
                selectedIndex=index
                // Fires on every tap, before the user confirms with OK.
                listener?.onStyleSelected(index)
            }

            override fun getCurrentStyle(): Int {
                return selectedIndex
            }

        })
        setOnCancelListener {
            listener?.onCancel()
        }
        val positiveButton:Button?=findViewById(R.id.positive_button)
        positiveButton?.run {
            setText(android.R.string.ok)
            setOnClickListener {
                // Reports the index from the latest tap, or the constructor's index if nothing was
                // tapped.
                listener?.onStyleHighlighted(selectedIndex)
                dismiss()

            }
        }
        val negativeButton:Button?=findViewById(R.id.negative_button)
        negativeButton?.run {
            setText(android.R.string.cancel)
            setOnClickListener {
                // cancel() runs the cancel listener set above and then dismisses the dialog.
                cancel()

            }
        }
    }

    interface StyleListener{
        fun onStyleSelected(style:Int)
        fun onStyleHighlighted(style: Int)
        fun onCancel()
    }
}
