package listener;

import android.view.View;

import com.fenvaro.tucamera.views.filter.TuGroupRecycleView;

/**
 * The filter panel's "no filter" button: the view passes the choice on to its listener.
 */
public final class NoneFilterClickListener implements View.OnClickListener {
    public final TuGroupRecycleView view;

    public NoneFilterClickListener(TuGroupRecycleView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        view.onNoneFilterSelected();
    }
}
