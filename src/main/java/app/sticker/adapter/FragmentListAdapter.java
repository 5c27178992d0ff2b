package app.sticker.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.i0_2;

import java.util.List;

public final class FragmentListAdapter extends i0_2 {
    public List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List list) {
        super(fm, 1);
        this.fragments = list;
    }

    @Override
    public final Fragment l(int i) {
        // An empty list yields null instead of throwing; any other out-of-range index still throws
        // from get.
        if (this.fragments.isEmpty()) {
            return null;
        }
        return this.fragments.get(i);
    }

    @Override
    public final int c() {
        return this.fragments.size();
    }

    @Override
    public final void a(int i, Object o) {
        // No-op.
    }
}
