/*
 * Hosts a splicing-layout shop screen built around StickerShopFragment2. onCreate reads the group
 * name, the selected path and the style from the intent, recolours the back button, title and
 * background for the default or white style, then attaches the fragment or reuses one already
 * present. System back, the back arrow and the onDone callback each go through the fragment's
 * finishWithResult with the stored selectedPath and differ only in the boolean flag.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.callback.VoidCallback;

import com.fenvaro.lib.photos.stickershop.R;

import app.sticker.StickerShopFragment2;
import app.util2.ShopUtils;

public class SplicingShopActivity extends AppCompatActivity implements View.OnClickListener, VoidCallback {
    public LinearLayout mainLayout;
    public int backgroundType = 0;
    public AppCompatImageView backButton;
    public AppCompatTextView titleView;
    public StickerShopFragment2 shopFragment;
    public String groupName;
    public LinearLayout rootLayout;
    public boolean immersiveStatusBar = false;
    public String styleType = "default";
    /**
     * The path passed in as selectPath; it is handed back unchanged through finishWithResult on
     * every exit.
     */
    public String selectedPath;


    @Override
    public final void onBackPressed() {
        // super.onBackPressed is not called, so nothing here finishes the activity; with no
        // fragment attached, back does nothing.
        if (shopFragment != null) {
            shopFragment.finishWithResult(selectedPath, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener; it passes true, the same as system
        // back.
        if (v.getId() == R.id.iv_poster_shop_back) {
            if (shopFragment != null) {
                shopFragment.finishWithResult(selectedPath, true);
            }
        }
    }


    @Override
    public final void onDone() {
        // The only exit route that passes false.
        if (shopFragment != null) {
            shopFragment.finishWithResult(selectedPath, false);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sticker_activity_poster_layout);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 without the extra, but the default or white style below overrides it.
            backgroundType = intent.getIntExtra("key-background-type", 0);
            intent.getIntExtra("selectPosition", -1);
            groupName = intent.getStringExtra("groupName");
            selectedPath = intent.getStringExtra("selectPath");
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
            styleType = intent.getStringExtra("key_shop_style_type");
        }
        LinearLayout top = findViewById(R.id.ll_splicing_top);
        mainLayout = findViewById(R.id.ll_poster_main);
        backButton = findViewById(R.id.iv_poster_shop_back);
        titleView = findViewById(R.id.tv_poster_shop_title);
        rootLayout = findViewById(R.id.ll_main);
        backButton.setOnClickListener(this);

        // Default style gives the dark palette with a white icon tint and title; white style
        // clears the tint and uses black text. Any other or null style skips all styling and keeps
        // backgroundType as read from the intent.
        if ("default".equals(styleType)) {
            backgroundType = 1;
            backButton.setColorFilter(Color.WHITE);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));
            titleView.setTextColor(Color.WHITE);
            // Immersive mode makes the bars transparent and moves the root layout down by the
            // status bar height so its top bar is not drawn under it; otherwise fitsSystemWindows
            // plus applyWindowStyle handle the insets.
            if (immersiveStatusBar) {
                ShopUtils.setTransparentBars(this, R.color.sticker_shop_detail_default_bg_color);
                ShopUtils.setTopMargin(rootLayout, ShopUtils.getStatusBarHeight(this));
            } else {
                rootLayout.setFitsSystemWindows(true);
                applyWindowStyle();
            }

        } else if ("white".equals(styleType)) {
            backgroundType = 0;
            backButton.clearColorFilter();
            mainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));
            titleView.setTextColor(Color.BLACK);
            if (immersiveStatusBar) {
                ShopUtils.setTransparentBars(this, R.color.sticker_shop_detail_white_bg_color);
                ShopUtils.setTopMargin(rootLayout, ShopUtils.getStatusBarHeight(this));
            } else {
                rootLayout.setFitsSystemWindows(true);
                applyWindowStyle();
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        // Checked without looking at the saved state: a fragment already in the container, as
        // after recreation, is reused and no new one is added.
        if (fm.findFragmentById(R.id.poster_shop_fragment) instanceof StickerShopFragment2) {
            shopFragment = (StickerShopFragment2) fm.findFragmentById(R.id.poster_shop_fragment);
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        // Built with the final backgroundType, so the style branch above must run first.
        shopFragment = StickerShopFragment2.newInstance(backgroundType, groupName, true, -1, styleType, 1, false);
        ft.add(R.id.poster_shop_fragment, shopFragment);
        ft.commit();

    }


    /**
     * Window setup shared with the other shop screens: backgroundType 0 gives dark bar icons and
     * the white bar colours, anything else the black ones; the light navigation flag needs API 26
     * and cutout mode needs API 28.
     */
    public final void applyWindowStyle() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int mBuildVersion = Build.VERSION.SDK_INT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = getWindow().getDecorView();
        int uiFlag = decorView.getSystemUiVisibility();
        if (backgroundType == 0) {
            uiFlag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (mBuildVersion >= 26)
                uiFlag |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        uiFlag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiFlag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiFlag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiFlag);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int navigationColor = backgroundType == 0 ? R.color.sticker_navigation_bar_color_white : R.color.sticker_navigation_bar_color_black;
        window.setNavigationBarColor(ContextCompat.getColor(this, navigationColor));
        window.setStatusBarColor(ContextCompat.getColor(this, backgroundType == 0 ? R.color.sticker_status_bar_color_white : R.color.sticker_status_bar_color_black));
        if (mBuildVersion >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }
}
