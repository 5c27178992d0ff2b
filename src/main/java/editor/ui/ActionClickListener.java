package editor.ui;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import app.editor.contract.CategoryListener;

/**
 * One listener shared by two screens. type picks how alive is cast, so the two must be passed
 * consistently.
 */
public final class ActionClickListener implements View.OnClickListener {
	public final int type;
	public final Object alive;

	@Override
	public final void onClick(View v) {
		switch (type) {
			// Any type other than 0 treats alive as d_2 and clears its text before calling q().
			default: {
				final com.google.android.material.textfield.d_2 delete = (com.google.android.material.textfield.d_2) alive;
				final EditText editText = delete.i;
				if (editText != null) {
					final Editable text = editText.getText();
					if (text != null) {
						text.clear();
					}
					delete.q();
				}
				break;
			}
			case 0: {
				CategoryMainFragment fragment = (CategoryMainFragment) alive;

				CategoryListener categoryListener = fragment.categoryListener;
				if (categoryListener != null) {
					categoryListener.onClose();
				}
			}
		}
	}

	public ActionClickListener(Object alive, int opt) {
		type = opt;
		this.alive = alive;
	}
}
