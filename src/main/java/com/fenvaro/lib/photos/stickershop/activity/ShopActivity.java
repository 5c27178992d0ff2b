/*
 * Top-level shop screen: a ViewPager holds one ShopFragment page, and choosing a layout in it
 * opens StickerShowActivity for that layout's group. onCreate reads the style type, the immersive
 * flag and the follow-system flag from the intent and hands them to the pager adapter, which puts
 * them into each page's arguments. The style type then sets backgroundType and the background
 * colors. It also decides between ShopUtils transparent bars and the window flags in
 * setupSystemBars. onSelected reuses shopStyleType and immersiveStatusBar, so the next screen is
 * styled the same way.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import app.database.entity.SpliceLayout;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.sticker.ShopFragment;
import app.sticker.adapter.StickerSelectListener;
import app.util2.ShopUtils;

import com.fenvaro.lib.photos.stickershop.R;

public class ShopActivity extends AppCompatActivity implements StickerSelectListener {
    public ConstraintLayout shopMain;
    public FrameLayout editShopFrame;
    public ViewPager viewPager;

    public String shopStyleType = "default";
    public boolean immersiveStatusBar = false;
    public int backgroundType = 0;
    /**
     * Defaults to true when the intent lacks "key_is_follow_system".
     */
    public boolean followSystem = true;

    @Override
    public final void onSelected(SpliceLayout splice) {
        Intent intent = new Intent(this, StickerShowActivity.class);

        String groupName = splice.fileName;

        // "default" maps to background type 1 and "white" to 0; for any other or a null style no
        // type extra is put, so the receiving activity falls back to its own default.
        if ("default".equals(shopStyleType)) {
            intent.putExtra("key-background-type", 1);
        }else if ("white".equals(shopStyleType)) {
            intent.putExtra("key-background-type", 0);
        }
        intent.putExtra("key_is_from_editor", false);
        intent.putExtra("isImmersiveStatusBar", immersiveStatusBar);
        intent.putExtra("key-group-name", groupName);
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sticker_activity_shop);

        Intent intent = getIntent();
        if (intent != null) {
            shopStyleType = intent.getStringExtra("key_shop_style_type");
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
            followSystem = intent.getBooleanExtra("key_is_follow_system", true);
        }

        shopMain = findViewById(R.id.shop_main);
        editShopFrame = findViewById(R.id.edit_shop_frame_layout);
        viewPager = findViewById(R.id.viewPager);

        // Built before the style branch; the adapter keeps its own copies of the values, so later
        // changes to the activity fields do not reach it.
        ShopPagerAdapter adapter = new ShopPagerAdapter(getSupportFragmentManager(), shopStyleType, immersiveStatusBar, followSystem);
        viewPager.setAdapter(adapter);

        if ("default".equals(shopStyleType)) {
            backgroundType = 1;
            editShopFrame.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));
            shopMain.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));

            // Immersive mode makes the bars transparent in the background color; otherwise
            // shopMain fits system windows and setupSystemBars styles the bars.
            if (immersiveStatusBar) {
                ShopUtils.setTransparentBars(this, R.color.sticker_shop_detail_default_bg_color);
                ShopUtils.getStatusBarHeight(this);
            } else {
                shopMain.setFitsSystemWindows(true);

                setupSystemBars();
            }
        } else if ("white".equals(shopStyleType)) {
            backgroundType = 0;
            shopMain.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));
            editShopFrame.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));

            if (immersiveStatusBar) {
                ShopUtils.setTransparentBars(this, R.color.sticker_shop_detail_white_bg_color);
                ShopUtils.getStatusBarHeight(this);
            } else {
                shopMain.setFitsSystemWindows(true);

                setupSystemBars();
            }
        }
    }

    /**
     * Reads backgroundType, so it runs after the style branch. In the light case (0) both bars
     * take sticker_shop_detail_white_bg_color, which matches the page background, and the
     * light-icon flags are added; other values get the black bar colors.
     */
    public final void setupSystemBars() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = getWindow().getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        if (backgroundType == 0) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(visibility);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int navigationColor = backgroundType == 0 ? R.color.sticker_shop_detail_white_bg_color : R.color.sticker_navigation_bar_color_black;
        window.setNavigationBarColor(ContextCompat.getColor(this, navigationColor));
        int statusBarColor = backgroundType == 0 ? R.color.sticker_shop_detail_white_bg_color : R.color.sticker_status_bar_color_black;
        window.setStatusBarColor(ContextCompat.getColor(this, statusBarColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Inner adapter that holds its own copies of the style options and turns them into arguments
     * for each page it creates.
     */
    public final class ShopPagerAdapter extends FragmentStatePagerAdapter {
        public String shopStyleType;
        public boolean immersiveStatusBar;
        public boolean followSystem;

        public ShopPagerAdapter(FragmentManager fm, String shopStyleType, boolean immersiveStatusBar, boolean followSystem) {
            // Behavior 0 is FragmentStatePagerAdapter's BEHAVIOR_SET_USER_VISIBLE_HINT.
            super(fm, 0);
            this.shopStyleType = shopStyleType;
            this.immersiveStatusBar = immersiveStatusBar;
            this.followSystem = followSystem;
        }


        @Override
        public final int getCount() {
            // Exactly one page, so getItem is only ever asked for position 0.
            return 1;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = new ShopFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
            bundle.putString("key_shop_style_type", shopStyleType);
            bundle.putBoolean("key_is_follow_system", followSystem);
            bundle.putInt("key_init_select_position", 1);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Keep the page's saved state, then remove its fragment
            super.destroyItem(container, position, object);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }
}
