package app.search;

import android.view.View;

/**
 * Stateless shared instance; onClick only reads SearchResultFragment.BLANK_PAGE into a local.
 */
public final class IndexClickListener implements View.OnClickListener {
	public static final IndexClickListener INSTANCE = new IndexClickListener();

	@Override
	public final void onClick(View view) {
		int initialState = SearchResultFragment.BLANK_PAGE;
	}
}
