package editor.ui;

import android.view.View;

import app.editor.contract.CategoryListener;

/**
 * The tool bar's beauty button: type 0 tells the category listener to close. Other types do
 * nothing.
 */
public final class ActionClickListener implements View.OnClickListener {
	public final int type;
	public final Object alive;

	@Override
	public final void onClick(View v) {
		switch (type) {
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
