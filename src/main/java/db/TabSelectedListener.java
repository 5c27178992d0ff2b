package db;

import com.fenvaro.tucamera.views.record.RecordView;
import com.google.android.material.tabs.TabLayout;

public final class TabSelectedListener implements TabLayout.d_2 {
    public final RecordView view;

    @Override
    public final void N(TabLayout.g_2 gVar) {
        // Only N reacts, passing the tab's d value to switchTabPage. q0 and t are left empty.
        this.view.switchTabPage(gVar.d);
    }

    @Override
    public final void q0(TabLayout.g_2 gVar) {
    }

    @Override
    public final void t() {
    }

    public TabSelectedListener(RecordView view) {
        this.view = view;
    }
}
