package app.search;

import android.view.View;

/**
 * Stateless shared instance; onClick only reads SearchResultFragment.INITIAL_STATE into a local.
 */
public final class IndexClickListener implements View.OnClickListener {
	public static final IndexClickListener INSTANCE = new IndexClickListener();

	@Override
	public final void onClick(View view) {
		int initialState = SearchResultFragment.INITIAL_STATE;
	}
}
