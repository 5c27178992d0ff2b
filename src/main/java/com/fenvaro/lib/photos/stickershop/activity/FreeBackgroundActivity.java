/*
 * Shows a sticker shop fragment and reports the chosen position back to the activity that started
 * it. onCreate reads the extras, then lets the style type override backgroundType ("default"
 * forces 1, "white" forces 0). This happens before the colors and system bars are applied and
 * before the fragment is created, so both see the same value. With any other or a missing style
 * type, none of the coloring or bar setup runs and backgroundType keeps the extra's value. The
 * back key may set a RESULT_OK intent carrying freePosition, whereas the on-screen back button
 * finishes without a result.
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

import app.sticker.StickerShopFragment;
import app.util2.ShopUtils;

import com.fenvaro.lib.photos.stickershop.R;

public class FreeBackgroundActivity extends AppCompatActivity implements View.OnClickListener {
    public StickerShopFragment freeFragment;
    public AppCompatImageView backButton;
    public AppCompatTextView titleView;
    public int backgroundType = 0;
    public LinearLayout freeMainLayout;
    /**
     * Root layout; its top margin or its system-window fitting is what keeps content clear of the
     * status bar.
     */
    public LinearLayout mainLayout;
    public boolean immersiveStatusBar = false;
    public String shopStyleType = "default";

    @Override
    public final void onBackPressed() {
        // Back press never calls super; closing goes through getActivity().finish(). A result is set
        // only when applied is false, selectionLost is true and getActivity() is non-null. Otherwise the
        // screen finishes without a result.
        if (freeFragment != null) {
            // Hand the chosen position back to the caller when a new one was picked
            if (!freeFragment.applied && freeFragment.selectionLost && freeFragment.getActivity() != null) {
                Intent intent = new Intent();
                intent.putExtra("freePosition", freeFragment.freePosition);
                freeFragment.getActivity().setResult(RESULT_OK, intent);
            }
            // Finishes the fragment's host, which is this activity while the fragment is attached.
            freeFragment.getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_free_shop_back) {
            // Calls finish() directly and skips onBackPressed, so this button never returns
            // freePosition.
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sticker_activity_free_background);

        backButton = findViewById(R.id.iv_free_shop_back);
        titleView = findViewById(R.id.tv_free_shop_title);
        freeMainLayout = findViewById(R.id.ll_free_main);
        mainLayout = findViewById(R.id.ll_main);

        backButton.setOnClickListener(this);

        // Stays -1 when there is no intent or no "selectPosition" extra; passed to the fragment as
        // its starting position.
        int position = -1;
        Intent intent = getIntent();
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            position = intent.getIntExtra("selectPosition", -1);
            // The key here is "key_shop_style_type"; getStringExtra yields null when it is absent,
            // and null matches neither branch below.
            shopStyleType = intent.getStringExtra("key_shop_style_type");
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
        }

        if ("default".equals(shopStyleType)) {
            backgroundType = 1;
            backButton.setColorFilter(-1);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));
            freeMainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));
            titleView.setTextColor(-1);

            // In immersive mode the bars are made transparent in the background color, and
            // mainLayout is pushed down by the measured status bar height instead of fitting
            // system windows.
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
            mainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));
            freeMainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));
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

        FragmentManager manager = getSupportFragmentManager();
        // On recreation the manager has already restored the fragment in the container, so it is
        // reused; only when none is found is a new one built with backgroundType, position and
        // shopStyleType and then added.
        freeFragment = (StickerShopFragment) manager.findFragmentById(R.id.sticker_shop_fragment);
        if (freeFragment == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            freeFragment = StickerShopFragment.newInstance(backgroundType, position, true, -1, shopStyleType,
                    1, false, false);
            transaction.add(R.id.sticker_shop_fragment, freeFragment);
            transaction.commit();
        }
    }

    /**
     * Reads backgroundType, so it must run after the style branch has set it: 0 gives light bars
     * with dark icons, and anything else gives the black bar colors. The LAYOUT_* flags lay
     * content under the bars, and mainLayout's fitsSystemWindows supplies the padding.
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

        // Required for the bar colors set next to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int navigationColor = backgroundType == 0 ? R.color.sticker_navigation_bar_color_white : R.color.sticker_navigation_bar_color_black;
        window.setNavigationBarColor(ContextCompat.getColor(this, navigationColor));
        int statusBarColor = backgroundType == 0 ? R.color.sticker_status_bar_color_white : R.color.sticker_status_bar_color_black;
        window.setStatusBarColor(ContextCompat.getColor(this, statusBarColor));
        // Cutout mode exists only from API 28; short-edges lets the window reach into a notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }
}
