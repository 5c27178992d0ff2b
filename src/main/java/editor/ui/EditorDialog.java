/*
 * Plain dialog whose only behavior is applying the EditorDialogTheme style.
 */
package editor.ui;

import android.app.Dialog;
import android.content.Context;

import com.fenvaro.lib.photos.editor.R;

public class EditorDialog extends Dialog {

    public EditorDialog(Context context) {
        super(context, R.style.EditorDialogTheme);
    }
}
