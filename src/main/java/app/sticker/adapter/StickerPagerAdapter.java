package app.sticker.adapter;

import app.database.entity.SpliceLayout;
import app.sticker.StickerGroupFragment;

import android.graphics.Color;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.g0_2;

import java.util.List;

public final class StickerPagerAdapter extends g0_2 {

    public List<SpliceLayout> items;

    public String themeKey = "DEFAULT";

    public int primaryColor = Color.BLACK;
    public int secondaryColor = Color.WHITE;

    public StickerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof StickerGroupFragment) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page title is the item's key, or null when no list is set.
        if (items != null) {
            return items.get(position).fileName;
        }
        return null;
    }
}
