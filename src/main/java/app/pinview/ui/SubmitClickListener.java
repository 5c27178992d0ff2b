package app.pinview.ui;

import android.view.View;

import androidx.appcompat.app.h_2;
import androidx.fragment.app.r_2;

import app.ui.host.PageController;
import com.fenvaro.pinview.fragment.PinViewFragment;

public final class SubmitClickListener implements View.OnClickListener {
    /**
     * PinViewFragment 点击监听
     */
    public final PinViewFragment fragment;

    public SubmitClickListener(PinViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PinViewFragment fragment = this.fragment;
        int i = PinViewFragment.REQUEST_NONE;
        fragment.hideKeyboard();
        // Read before onSubmit runs, so the call below uses the activity attached at click time.
        r_2 activity = fragment.A0();
        PageController pageControl = fragment.pageController;
        if (pageControl != null) {
            pageControl.onSubmit();
        }
        // The extra call is made only for an h_2 activity. Otherwise hiding the keyboard and
        // onSubmit are the whole effect.
        if (activity instanceof h_2) {
            ((h_2) activity).m1().X();
        }
    }

}
