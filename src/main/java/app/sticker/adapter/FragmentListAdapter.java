/*
 * Serves a fixed list of fragments as the pages of a ViewPager, with only the current page
 * resumed. The list is kept by reference, so its size sets the page count. destroyItem does
 * nothing, so the base class never removes pages that scroll out of view.
 */
package app.sticker.adapter;

import androidx.fragment.app.Fragment;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public final class FragmentListAdapter extends FragmentStatePagerAdapter {
    public List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List list) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = list;
    }

    @Override
    public final Fragment getItem(int i) {
        // An empty list gives null for any index instead of throwing. A non-empty list still
        // throws when the index is out of range.
        if (this.fragments.isEmpty()) {
            return null;
        }
        return this.fragments.get(i);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    public final void destroyItem(ViewGroup container, int i, Object o) {
        // No-op.
    }
}
