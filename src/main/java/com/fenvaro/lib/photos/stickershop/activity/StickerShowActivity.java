/*
 * Shows one sticker group's details in a single StickerDetailFragment. onCreate resolves the
 * palette and applies it to the layout, the bars and the window background. It then adds the
 * fragment for the group named in the intent, or closes at once when no name was given. onDone
 * just finishes, so the fragment's done signal ends the screen.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.graphics.Color;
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
import androidx.fragment.app.FragmentManager;

import app.fragment.callback.VoidCallback;

import com.fenvaro.lib.photos.stickershop.R;

import app.sticker.StickerDetailFragment;
import app.util2.ShopUtils;

/**
 * 素材展示页
 */
public class StickerShowActivity extends AppCompatActivity implements VoidCallback {
    public ConstraintLayout showLayout;
    public FrameLayout showContainer;
    /**
     * 0 selects the white palette, 1 the default dark one; unlike the other shop screens, the
     * styling below branches on this number rather than on the style string.
     */
    public int backgroundType = 0;
    public boolean isFromEditor = false;
    public boolean immersiveStatusBar = false;
    public String groupName;
    public String styleType = "default";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_show_layout);
        Intent intent = getIntent();
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            groupName = intent.getStringExtra("key-group-name");
            intent.getBooleanExtra("key-full-screen", false);
            isFromEditor = intent.getBooleanExtra("key_is_from_editor", false);
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
        }

        // Outside the editor, ShopUtils.label decides the palette and overrides the intent's
        // background type when it is white or default.
        if (!isFromEditor) {
            styleType = ShopUtils.label;
            if ("white".equals(styleType)) {
                backgroundType = 0;
            } else if ("default".equals(styleType)) {
                backgroundType = 1;
            }
        }

        showLayout = findViewById(R.id.show_layout);
        showContainer = findViewById(R.id.show_container);

        // Values other than 0 or 1 skip all styling here, but still reach the fragment and the
        // window background below.
        if (1 == backgroundType) {
            backgroundType = 1;
            showLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));
            // Immersive mode makes the bars transparent and gives the container a top margin equal
            // to the status bar height; the cast requires the container's parent to be a
            // ConstraintLayout.
            if (immersiveStatusBar) {
                ShopUtils.setTransparentBars(this, R.color.sticker_shop_detail_default_bg_color);
                View container = showContainer;
                int statusBarHeight = ShopUtils.getStatusBarHeight(this);
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) container.getLayoutParams();
                layoutParams.topMargin = statusBarHeight;
                container.setLayoutParams(layoutParams);
            } else {
                showLayout.setFitsSystemWindows(true);
                applyWindowStyle();
            }
        } else if (0 == backgroundType) {
            backgroundType = 0;
            showLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));
            if (immersiveStatusBar) {
                ShopUtils.setTransparentBars(this, R.color.sticker_shop_detail_white_bg_color);
                View container = showContainer;
                int statusBarHeight = ShopUtils.getStatusBarHeight(this);
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) container.getLayoutParams();
                layoutParams.topMargin = statusBarHeight;
                container.setLayoutParams(layoutParams);
            } else {
                showLayout.setFitsSystemWindows(true);
                applyWindowStyle();
            }
        }

        // The decor background is white for 0 and black for any other value, including values that
        // skipped the styling above.
        getWindow().getDecorView().setBackgroundColor(backgroundType == 0 ? Color.WHITE : Color.BLACK);
        // Without a group name there is nothing to show, so the activity closes.
        if (groupName != null) {
            // On recreation the fragment manager has already restored the detail fragment.
            if (savedInstanceState == null) {
                FragmentManager fm = getSupportFragmentManager();
                StickerDetailFragment fragment = StickerDetailFragment.newInstance(backgroundType, groupName, isFromEditor, immersiveStatusBar);
                fm.beginTransaction().add(R.id.show_container, fragment).commit();
            }
        } else {
            finish();
        }

    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onDone() {
        finish();
    }


    /**
     * Same window setup as the other shop screens except the bar colours, which reuse the shop
     * background colours so the bars match the page.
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
        int navigationColor = backgroundType == 0 ? R.color.sticker_shop_detail_white_bg_color : R.color.sticker_shop_detail_default_bg_color;
        window.setNavigationBarColor(ContextCompat.getColor(this, navigationColor));
        window.setStatusBarColor(ContextCompat.getColor(this, backgroundType == 0 ? R.color.sticker_shop_detail_white_bg_color : R.color.sticker_shop_detail_default_bg_color));
        if (mBuildVersion >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

}
