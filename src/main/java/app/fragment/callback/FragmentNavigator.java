/*
 * Callbacks a host implements for fragment refresh, attach, setup and item selection events.
 */
package app.fragment.callback;

import app.database.entity.GroupLayout;

import androidx.fragment.app.Fragment;

public interface FragmentNavigator {
	void onRefresh();

	void onFragmentAttached(Fragment attachedFragment);

	void onItemSelected(GroupLayout item, int position);

	void onSetup();
}
