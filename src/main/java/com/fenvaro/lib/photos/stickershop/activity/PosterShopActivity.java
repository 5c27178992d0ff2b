/*
 * Shows the posters of one group in a PosterShopFragment and routes every exit through that
 * fragment. onCreate reads the extras, binds the views and applies the style type, which overrides
 * backgroundType and picks colors and bar setup. Only then does it build the fragment's argument
 * Bundle, so the Bundle carries the final backgroundType. The back key, the back button and onDone
 * all call finishWithResult with selectPath, the back paths with true and done with false. If the
 * container already holds a PosterShopFragment after recreation, that one is reused and no new
 * fragment is made.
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
import androidx.fragment.app.FragmentTransaction;

import app.fragment.callback.VoidCallback;
import app.sticker.PosterShopFragment;
import app.util2.ShopUtils;

import com.fenvaro.lib.photos.stickershop.R;

public class PosterShopActivity extends AppCompatActivity implements View.OnClickListener, VoidCallback {
    public PosterShopFragment posterFragment;
    /**
     * Comes from the "groupName" extra and is passed to the fragment as "key-group-name"; null
     * when the extra is missing.
     */
    public String groupName;
    public AppCompatImageView backButton;
    public AppCompatTextView titleView;
    public int backgroundType = 0;
    public LinearLayout posterMainLayout;
    public LinearLayout mainLayout;
    public String selectPath;
    public boolean immersiveStatusBar = false;
    public String shopStyleType = "default";
    /**
     * Forwarded unchanged to the fragment as "key_is_show_download_icon".
     */
    public boolean showDownloadIcon = false;

    @Override
    public final void onBackPressed() {
        if (posterFragment != null) {
            posterFragment.finishWithResult(selectPath, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_poster_shop_back) {
            if (posterFragment != null) {
                posterFragment.finishWithResult(selectPath, true);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_poster_layout);

        Intent intent = getIntent();
        if (intent != null) {
            showDownloadIcon = intent.getBooleanExtra("key_is_show_download_icon", false);
            backgroundType = intent.getIntExtra("key-background-type", 0);
            intent.getIntExtra("selectPosition", -1);
            groupName = intent.getStringExtra("groupName");
            selectPath = intent.getStringExtra("selectPath");
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
            shopStyleType = intent.getStringExtra("key_shop_style_type");
        }

        backButton = findViewById(R.id.iv_poster_shop_back);
        titleView = findViewById(R.id.tv_poster_shop_title);
        mainLayout = findViewById(R.id.ll_main);
        posterMainLayout = findViewById(R.id.ll_poster_main);

        backButton.setOnClickListener(this);

        // "default" forces backgroundType 1 and "white" forces 0; any other or a missing style
        // leaves the extra's value and skips coloring and bar setup. Only posterMainLayout is
        // recolored, while mainLayout receives the inset handling.
        if ("default".equals(shopStyleType)) {
            backgroundType = 1;
            backButton.setColorFilter(-1);
            posterMainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));
            titleView.setTextColor(-1);

            // Immersive mode makes the bars transparent and shifts mainLayout down by the status
            // bar height; otherwise the window flags in setupSystemBars apply.
            if (immersiveStatusBar) {
                ShopUtils.setTransparentBars(this, R.color.sticker_shop_detail_default_bg_color);
                int statusBarHeight = ShopUtils.getStatusBarHeight(this);
                ShopUtils.setTopMargin(mainLayout, statusBarHeight);
            } else {
                mainLayout.setFitsSystemWindows(true);

                setupSystemBars();
            }
        } else if ("white".equals(shopStyleType)) {
            backgroundType = 0;
            backButton.clearColorFilter();
            posterMainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));
            titleView.setTextColor(Color.BLACK);

            if (immersiveStatusBar) {
                ShopUtils.setTransparentBars(this, R.color.sticker_shop_detail_white_bg_color);
                int statusBarHeight = ShopUtils.getStatusBarHeight(this);
                ShopUtils.setTopMargin(mainLayout, statusBarHeight);
            } else {
                mainLayout.setFitsSystemWindows(true);

                setupSystemBars();
            }
        }

        // The restored fragment is bound and onCreate returns early, so no second fragment is
        // added on top of it.
        if (getSupportFragmentManager().findFragmentById(R.id.poster_shop_fragment) instanceof PosterShopFragment) {
            posterFragment = (PosterShopFragment) getSupportFragmentManager().findFragmentById(R.id.poster_shop_fragment);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PosterShopFragment fragment = new PosterShopFragment();
        // The arguments are built by hand with these keys rather than through newInstance;
        // "shop_request_code" is fixed at 1, and "isImmersiveStatusBar" is passed as false
        // whatever the intent carried.
        Bundle args = new Bundle();
        args.putInt("key-background-type", backgroundType);
        args.putString("key-group-name", groupName);
        args.putBoolean("key_is_from_editor", true);
        args.putInt("key_background_color", -1);
        args.putInt("shop_image_size", -1);
        args.putString("shop_style_type", shopStyleType);
        args.putInt("shop_request_code", 1);
        args.putBoolean("isImmersiveStatusBar", false);
        args.putBoolean("key_is_show_download_icon", showDownloadIcon);
        fragment.setArguments(args);
        // Bound before commit, so the handlers can reach it even before the transaction runs.
        posterFragment = fragment;
        transaction.add(R.id.poster_shop_fragment, fragment);
        transaction.commit();
    }

    /**
     * Uses the current backgroundType: 0 adds the light-icon flags (the navigation variant only
     * from API 26) and the white bar colors, while other values get the black ones. The bar colors
     * need FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, and the short-edges cutout mode is applied only from
     * API 28.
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
        int navigationColor = backgroundType == 0 ? R.color.sticker_navigation_bar_color_white : R.color.sticker_navigation_bar_color_black;
        window.setNavigationBarColor(ContextCompat.getColor(this, navigationColor));
        int statusBarColor = backgroundType == 0 ? R.color.sticker_status_bar_color_white : R.color.sticker_status_bar_color_black;
        window.setStatusBarColor(ContextCompat.getColor(this, statusBarColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public final void onDone() {
        if (posterFragment != null) {
            posterFragment.finishWithResult(selectPath, false);
        }
    }
}
