/*
 * Supplies the sticker panel's pages to a ViewPager, one per entry in items, with page 0 as the
 * custom page and each title taken from the entry's fileName.
 */
package app.sticker.adapter;

import app.database.entity.SpliceLayout;
import app.sticker.CustomStickerFragment;
import app.sticker.StickerGroupFragment;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public final class StickerPagerAdapter extends FragmentPagerAdapter {

    public List<SpliceLayout> items;

    /**
     * The style and the two colours go to every page; they only reach pages created after a
     * change, since getItem runs only for pages not yet made.
     */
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

    /**
     * Page 0 is the custom page, the others one group's stickers; each gets the group's name and
     * the panel's style and colours, under the keys the pages read.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = position == 0 ? new CustomStickerFragment() : new StickerGroupFragment();
        Bundle bundle = new Bundle();
        // items must be non-null here; getCount returns 0 while it is null, so the pager will not
        // ask for a page.
        bundle.putString("groupName", items.get(position).fileName);
        bundle.putString("key_type_style", themeKey);
        // primaryColor is sent as the dark colour and secondaryColor as the bright colour.
        bundle.putInt("key_dark_color", primaryColor);
        bundle.putInt("key_bright_color", secondaryColor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Group pages report POSITION_NONE so notifyDataSetChanged rebuilds them, while every
        // other page, including the custom one, is kept.
        if (object instanceof StickerGroupFragment) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (items != null) {
            return items.get(position).fileName;
        }
        return null;
    }
}
