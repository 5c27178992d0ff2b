/*
 * ViewPager2 adapter whose page count comes from a PageSource, cast to RecordView.PropsPageSource.
 * With no source it reports zero pages. Each page is a new StickerPropsFragment that receives its
 * index in its arguments.
 */
package sticker.props;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.fenvaro.tucamera.views.record.RecordView;

import java.util.Objects;

public class PageAdapter<F extends Fragment> extends FragmentStateAdapter {
    public PageSource<F> source;

    public interface PageSource<T> {
    }

    @Override
    public final int getItemCount() {
        PageSource<F> pageSource = this.source;
        if (pageSource != null) {
            // The cast means any other PageSource type fails here.
            return ((RecordView.PropsPageSource) pageSource).getPageCount();
        }
        return 0;
    }

    public PageAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, PageSource<F> pageSource) {
        super(fragmentManager, lifecycle);
        this.source = pageSource;
    }

    @Override
    public final Fragment createFragment(int i) {
        PageSource<F> pageSource = this.source;
        if (pageSource != null) {
            Objects.requireNonNull((RecordView.PropsPageSource) pageSource);
            StickerPropsFragment stickerPropsFragment = new StickerPropsFragment();
            Bundle bundle = new Bundle();
            // StickerPropsFragment.onCreate reads this key into groupIndex, so the two names must
            // stay equal.
            bundle.putInt("page_index", i);
            stickerPropsFragment.setArguments(bundle);
            return stickerPropsFragment;
        }
        return null;
    }
}
