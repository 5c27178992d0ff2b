package app.pinview.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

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
        fragment.hideKeyboard();
        // Read before show runs, so the call below uses the activity attached at click time.
        FragmentActivity activity = fragment.getActivity();
        PageController pageControl = fragment.pageController;
        if (pageControl != null) {
            pageControl.show();
        }
        // The PIN page leaves the back stack only in an AppCompatActivity. Otherwise hiding the
        // keyboard and show are the whole effect.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack();
        }
    }

}
