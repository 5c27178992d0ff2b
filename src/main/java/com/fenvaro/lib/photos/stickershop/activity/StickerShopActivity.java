/*
 * Runs a two-level sticker shop inside one container. onCreate applies the default or white style,
 * then on first creation adds a TextFragment as the list. When an item is picked, onSelected
 * stacks a StickerDetailFragment for that layout's file on top and records it in the back stack;
 * onDone pops it to return to the list. backgroundType, isFromEditor and immersiveStatusBar flow
 * from the intent into both fragments.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.sticker.adapter.StickerSelectListener;

import app.fragment.callback.VoidCallback;

import com.fenvaro.lib.photos.stickershop.R;

import app.database.entity.SpliceLayout;
import app.sticker.StickerDetailFragment;
import app.sticker.TextFragment;
import app.util2.ShopUtils;

/**
 * 素材商店
 *
 */
public class StickerShopActivity extends AppCompatActivity implements StickerSelectListener, VoidCallback {

    public ConstraintLayout mainLayout;

    /**
     * 0 is the white palette, 1 the default one; the style branch in onCreate rewrites it, and
     * both fragment factories and applyWindowStyle read the result.
     */
    public int backgroundType = 0;
    public LinearLayout shopLayout;
    public boolean immersiveStatusBar = false;
    public boolean isFromEditor = false;
    public String styleType = "default";

    @Override
    public final void onDone() {
        // Pops the latest back-stack entry, which is the detail added by onSelected; with an empty
        // back stack this does nothing.
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();
    }


    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sticker_activity_shop_layout);
        Intent intent = getIntent();
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
            isFromEditor = intent.getBooleanExtra("key_is_from_editor", false);
            styleType = intent.getStringExtra("key_shop_style_type");
        }
        mainLayout = findViewById(R.id.sticker_shop_main);
        shopLayout = findViewById(R.id.sticker_shop);

        // Only default and white restyle; other or null styles keep the intent's backgroundType
        // and leave the window as it is. In immersive mode the main layout is moved down by the
        // status bar height.
        if ("default".equals(styleType)) {
            backgroundType = 1;
            shopLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));

            if (immersiveStatusBar) {
                ShopUtils.setTransparentBars(this, R.color.sticker_shop_detail_default_bg_color);
                ShopUtils.setTopMargin(mainLayout, ShopUtils.getStatusBarHeight(this));
            } else {
                shopLayout.setFitsSystemWindows(true);
                applyWindowStyle();
            }
        } else if ("white".equals(styleType)) {
            backgroundType = 0;
            shopLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));

            if (immersiveStatusBar) {
                ShopUtils.setTransparentBars(this, R.color.sticker_shop_detail_white_bg_color);
                ShopUtils.setTopMargin(mainLayout, ShopUtils.getStatusBarHeight(this));
            } else {
                shopLayout.setFitsSystemWindows(true);
                applyWindowStyle();
            }
        }

        // On recreation the fragment manager restores the list and any detail on the back stack,
        // so adding the list again here would duplicate it.
        if (bundle != null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The list gets the resolved style and flags, so its look matches this activity.
        TextFragment stickerFragment = TextFragment.newInstance(backgroundType, true, isFromEditor, immersiveStatusBar, styleType);
        ft.add(R.id.sticker_shop_fragment, stickerFragment);
        ft.commit();
    }

    @Override
    public final void onSelected(SpliceLayout spliceLayout) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        StickerDetailFragment detailFragment = StickerDetailFragment.newInstance(backgroundType, spliceLayout.fileName, isFromEditor, immersiveStatusBar);
        // add is used instead of replace, so the list stays underneath and shows again, as it was,
        // when the shop2detail entry is popped.
        transaction.add(R.id.sticker_shop_fragment, detailFragment);
        transaction.addToBackStack("shop2detail");
        transaction.commit();
    }


    /**
     * Window setup: light bar icons for backgroundType 0 (navigation icons only from API 26),
     * content laid out under both bars, bar colours from the white or black resources, and cutout
     * short-edges mode from API 28.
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
