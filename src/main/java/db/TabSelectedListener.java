/*
 * Connects a TabLayout to the record view's pages. Selecting a tab calls switchTabPage with its
 * zero-based position, so the third tab passes 2.
 */
package db;

import com.fenvaro.tucamera.views.record.RecordView;
import com.google.android.material.tabs.TabLayout;

public final class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final RecordView view;

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Only a selection reacts, passing the tab's position to switchTabPage.
        this.view.switchTabPage(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Reselecting the current tab does nothing, so switchTabPage is not called again for a tab
     * that is already selected.
     */
    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    public TabSelectedListener(RecordView view) {
        this.view = view;
    }
}
