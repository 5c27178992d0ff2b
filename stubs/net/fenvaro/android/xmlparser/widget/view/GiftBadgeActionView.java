// Stand-in for the maker's promotion SDK (not served): the toolbar's gift action view, a gift icon
// with a badge dot that shows once a caller reports new gifts.
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import net.fenvaro.promotionsdk.R;

public class GiftBadgeActionView extends FrameLayout {
    private final ImageView giftImage;
    private final View badge;

    public GiftBadgeActionView(Context context) {
        this(context, null);
    }

    public GiftBadgeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        giftImage = new ImageView(context);
        giftImage.setContentDescription(context.getString(R.string.promotion_gift_description));
        addView(giftImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        badge = new View(context);
        badge.setBackground(dot);
        badge.setVisibility(View.GONE);
        int size = getResources().getDimensionPixelSize(R.dimen.promotion_badge_size);
        addView(badge, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    public void setGiftImage(int resId) {
        giftImage.setImageResource(resId);
    }

    /**
     * Tints the gift icon.
     */
    public void setGiftColor(int color) {
        ImageViewCompat.setImageTintList(giftImage, ColorStateList.valueOf(color));
    }

    public void showBadge() {
        badge.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showBadge.
     */
    public void updateBadge() {
        showBadge();
    }

    /**
     * Same as showBadge.
     */
    public void refresh() {
        showBadge();
    }
}
