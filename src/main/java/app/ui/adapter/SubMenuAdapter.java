/*
 * Lists the option icons of one sub-menu type (0 ratio, 1 flash, 2 timer) and highlights the icon
 * equal to selectedIcon. Static helpers map a setting to its drawable, and iconOptions builds the
 * icon list for a type; OptionClickListener does the reverse mapping on a tap. Each bind wraps the
 * type and icon in an OptionItem, gives it to the data binding, and attaches a click listener that
 * reaches the OptionListener through the holder. With no listener, getItemCount is 0, so the menu
 * shows nothing.
 */
package app.ui.adapter;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.widget.ImageViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import camera.AspectRatio;

import com.fenvaro.tucamera.R;

import app.databinding.ShadowButtonBinding;

import java.util.ArrayList;
import java.util.List;

public final class SubMenuAdapter extends RecyclerView.Adapter {
    /**
     * The five aspect ratios, each of which ratioIcon maps to an icon.
     */
    public static final AspectRatio[] ratios = new AspectRatio[]{
            AspectRatio.Wide, AspectRatio.OneOne, AspectRatio.FourThree, AspectRatio.ThreeTwo, AspectRatio.SixteenNine
    };


    /**
     * An icon of the sub menu together with the type of option it belongs to.
     */
    public static final class OptionItem {
        /**
         * The drawable resource ID of this option
         */
        public final int icon;

        /**
         * The type of option: 0 ratio, 1 flash, 2 timer
         */
        public final int type;

        /**
         * The arguments come in the order type, then icon, which is the reverse of the field
         * order.
         */
        public OptionItem(int type, int icon) {
            this.icon = icon;
            this.type = type;
        }
    }

    /**
     * Drawable resource ids in display order, usually the list iconOptions builds for the same
     * type.
     */
    public final List<Integer> icons;

    public final OptionListener listener;

    /**
     * Compared with each item's icon id on bind; the equal item is drawn selected.
     */
    public int selectedIcon;

    public ColorStateList tint;

    /**
     * Passed into every OptionItem, so all items of one adapter share one type.
     */
    public int type;

    public SubMenuAdapter(int type, int selectedIcon, OptionListener listener, List<Integer> icons, ColorStateList tint) {
        this.listener = listener;
        this.type = type;
        this.icons = icons;
        this.selectedIcon = selectedIcon;
        this.tint = tint;
    }

    /**
     * For example, 6 gives ic_time_6. Any value other than 0, 3, 6 or 9 gives -1.
     */
    public static int timerIcon(int timer) {
        switch (timer) {
            case 0:
                return R.drawable.ic_time_close;
            case 3:
                return R.drawable.ic_time_3;
            case 6:
                return R.drawable.ic_time_6;
            case 9:
                return R.drawable.ic_time_9;
        }
        return -1;
    }

    /**
     * Each of the five ratios has its own icon; -1 is returned only when no case matches.
     */
    public static int ratioIcon(AspectRatio ratio) {
        switch (ratio) {
            case OneOne:
                return R.drawable.ic_pr_1_1_black;
            case FourThree:
                return R.drawable.ic_pr_3_4_black;
            case ThreeTwo:
                return R.drawable.ic_pr_2_3_black;
            case SixteenNine:
                return R.drawable.ic_pr_9_16_black;
            case Wide:
                return R.drawable.ic_pr_full_black;
        }
        return -1;
    }

    /**
     * Any type other than 0, 1 or 2 returns null. Each list is built with an initializer block
     * inside an anonymous ArrayList subclass.
     */
    public static List<Integer> iconOptions(int type) {
        List<Integer> icons = null;
        switch (type) {
            case 0: {
                icons = new ArrayList<Integer>() {
                    {
                        add(R.drawable.ic_pr_full_black);
                        add(R.drawable.ic_pr_9_16_black);
                        add(R.drawable.ic_pr_3_4_black);
                        add(R.drawable.ic_pr_2_3_black);
                        add(R.drawable.ic_pr_1_1_black);
                    }
                };
                break;
            }
            case 1: {
                icons = new ArrayList<Integer>() {
                    {
                        add(R.drawable.ic_flash_off);
                        add(R.drawable.ic_flash_on);
                    }
                };
                break;
            }
            case 2: {
                icons = new ArrayList<Integer>() {
                    {
                        add(R.drawable.ic_time_close);
                        add(R.drawable.ic_time_3);
                        add(R.drawable.ic_time_6);
                        add(R.drawable.ic_time_9);
                    }
                };
                break;
            }
        }
        return icons;
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder, int i) {
        final SubMenuAdapter.OptionHolder itemHolder = (SubMenuAdapter.OptionHolder) holder;
        final int itemSelectedIcon = selectedIcon;
        final ColorStateList tintColor = this.tint;
        // -1 stands for "no icon" when the list is missing, and it matches selectedIcon only if
        // that is also -1.
        int itemIcon = icons == null ? -1 : icons.get(i);
        SubMenuAdapter.OptionItem item = new SubMenuAdapter.OptionItem(type, itemIcon);
        // A new listener is created on each bind, so it always carries this position's current
        // icon and type.
        itemHolder.binding.setClickListener(new OptionClickListener(itemHolder, item));
        ImageViewCompat.setImageTintList(itemHolder.binding.shadowButton, tintColor);
        // Hands the item to the layout's binding expressions.
        itemHolder.binding.setState(item);
        itemHolder.binding.shadowButton.setSelected(itemSelectedIcon == itemIcon);
        itemHolder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        // With no listener, the list shows nothing, whatever icons holds.
        return listener == null ? 0 : this.icons.size();
    }

    public interface OptionListener {
    }

    public static final class OptionHolder extends RecyclerView.ViewHolder {
        public final ShadowButtonBinding binding;
        public final OptionListener listener;

        public OptionHolder(ShadowButtonBinding binding, OptionListener l) {
            super(binding.getRoot());
            this.binding = binding;
            this.listener = l;
            // SRC_IN keeps the icon's shape and alpha and replaces its colour with the tint set on
            // each bind.
            ImageViewCompat.setImageTintMode(binding.shadowButton, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        ShadowButtonBinding binding = (ShadowButtonBinding) DataBindingUtil.inflate(LayoutInflater.from(
                parent.getContext()),
                R.layout.actionbar_bar_sub_menu_item,
                parent, false);
        return new SubMenuAdapter.OptionHolder(binding, listener);
    }
}
