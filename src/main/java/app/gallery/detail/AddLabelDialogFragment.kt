/*
 * A dialog anchored at the bottom of the screen that edits the label of a single media item passed
 * in its arguments. When the view is created it focuses the field, opens the keyboard and prefills
 * any existing searchText. Confirm saves the trimmed text through the activity-scoped
 * GalleryViewModel and passes it to the optional listener; cancel only dismisses.
 */
package app.gallery.detail

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import app.gallery.viewmodel.GalleryViewModel
import app.gallery.viewmodel.addLabel
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import kotlinx.coroutines.launch

class AddLabelDialogFragment : DialogFragment(), View.OnClickListener, TextWatcher {

    /**
     * The host sets this before showing the dialog. When it is null, confirm still saves the label
     * but notifies no one.
     */
    var labelListener: LabelConfirmListener? = null

    private var mediaItem: MediaItem? = null

    private val viewModel: GalleryViewModel by activityViewModels()

    private lateinit var mInput: AppCompatEditText

    override fun onResume() {
        super.onResume()
        val window = dialog?.window
        // A transparent window background, full width and bottom gravity make the dialog span the
        // bottom edge of the screen.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes?.gravity = Gravity.BOTTOM
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the key is missing, mediaItem stays null and confirm then returns without saving.
            mediaItem = it.getParcelable("args-items")
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val context = context ?: return
        // This only warns, on every edit while the text has 100 or more characters; the length
        // itself is not capped here.
        if (s != null && s.length >= 100) {
            Toast.makeText(context, R.string.cgallery_add_label_limit, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.cgallery_add_label_layout, container, false)
        mInput = view.findViewById(R.id.detail_add_label_input)
        mInput.addTextChangedListener(this)
        view.findViewById<AppCompatImageView>(R.id.detail_add_label_cancel).setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.detail_add_label_confirm)
            .setOnClickListener(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mInput.requestFocus()
        val imm =
            mInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The request is posted so that it runs after the current pass, once the focused field is
        // attached.
        mInput.post { imm.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT) }
        mediaItem?.let {
            // TextUtils.isEmpty is true for null, so the !! is reached only with non-empty text.
            // The cursor is then placed at the end of that text.
            if (!TextUtils.isEmpty(it.searchText)) {
                mInput.setText(it.searchText)
                mInput.setSelection(it.searchText!!.length)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.detail_add_label_cancel -> {
                dismiss()
            }
            R.id.detail_add_label_confirm -> {
                // The dialog is dismissed before the null checks, so a missing item or missing
                // text still closes it.
                dismiss()
                val canItem = mediaItem ?: return
                val inputValue = mInput.text ?: return
                // Input that is only whitespace becomes an empty label and is still saved and
                // reported.
                val label = inputValue.toString().trim()
                // The coroutine runs in the view model's scope, so the save continues after this
                // dialog is gone.
                viewModel.viewModelScope.launch {
                    viewModel.addLabel(canItem, label)
                }
                // The listener is called right after the launch, not after addLabel finishes.
                labelListener?.onLabelConfirmed(label)
            }
        }
    }

    fun interface LabelConfirmListener {
        fun onLabelConfirmed(text: String)
    }

    companion object {

        const val NO_FLAGS = 0
    }
}
