package app.search;

import android.view.View;

/**
 * Stateless shared instance; onClick only reads SearchFragment.Factory and changes nothing.
 */
public final class NoOpClickListener implements View.OnClickListener {
	public static final NoOpClickListener INSTANCE = new NoOpClickListener();

	@Override
	public final void onClick(View view) {
		SearchFragment.Factory factory = SearchFragment.Factory;
	}
}
