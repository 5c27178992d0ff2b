/*
 * Shows the camera settings screen: onCreate starts a banner ad, lays the window out edge to edge,
 * sets up the toolbar and places a CameraSettingsFragment built from the intent's extras. The gift
 * view inflated in onCreate is bound to the gift menu item in onCreateOptionsMenu and released in
 * onDestroy. The banner is hidden in onResume and when a settings dialog closes, once ads are
 * reported removed. Back presses reach the default handling only through PermissionHelper's
 * proceed callback.
 */
package com.fenvaro.camera;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import promotion.AdsChecker;
import promotion.AdsResultListener;
import promotion.GiftItem;

import base.BaseActivity;

import app.camera.callbacks.SettingBackClickListener;

import camera.selfie.editor.R;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import promotion.FeatureGate;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import app.permission2.PermissionHelper;

import app.prefs.PrefsManager;

import promotion.PromotionConfig;

import camera.settings.CameraSettingsFragment;

public class SettingActivity extends BaseActivity implements AdsResultListener, CameraSettingsFragment.DialogCallback {
    public Toolbar toolbar;
    /**
     * Assigned in onCreate and set to null in onDestroy; onResume and onDialogDismissed use it
     * without a null check, so they rely on running between those two.
     */
    public ViewGroup mBannerAdContainer;
    public GiftSwitchView giftView;

    @Override
    public final void onDialogDismissed() {
        if (AdsChecker.isAdsRemoved(this)) {
            mBannerAdContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onBackPressed() {
        // Only onProceed reaches the default back handling; if PermissionHelper calls onSkip
        // instead, its empty body leaves the screen open.
        PermissionHelper.showAdOrRun(this,
                new PromotionConfig() {
                    @Override
                    public void onSkip() {
                    }
                    @Override
                    public void onProceed() {
                        // Qualified super is required here: a plain super would refer to the
                        // anonymous PromotionConfig's superclass, not to BaseActivity.
                        SettingActivity.super.onBackPressed();
                    }
                },
                true
        );
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        PrefsManager.getInstance(getApplicationContext());

        View toolbarGiftItem = LayoutInflater.from(this).inflate(R.layout.layout_toolbar_gift_item, null);
        giftView = toolbarGiftItem.findViewById(R.id.iv_gift_cover);

        mBannerAdContainer = findViewById(R.id.ad_container);
        AdsHelper.getInstance(AbstractApplication.getApplication()).showBannerAd(this, mBannerAdContainer);

        Window window = getWindow();
        window.setBackgroundDrawable(null);

        View decorView = window.getDecorView();
        final int SDK_INT = Build.VERSION.SDK_INT;

        // Draw edge to edge behind transparent system bars
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The LAYOUT_* flags only let content extend under the bars, which stay visible, so the
        // views must handle the system insets themselves.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // Cutout mode needs API 28 and contrast control needs API 29, hence the nested checks;
        // older versions get only the flags and colours above.
        if (SDK_INT >= 28) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attrs);

            if (SDK_INT >= 29) {
                window.setNavigationBarContrastEnforced(false);
            }
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.fenvaro_settings));
        }
        toolbar.setTitleTextColor(Color.BLACK);

        toolbar.setNavigationIcon(com.fenvaro.common.R.drawable.common_btn_back_black);
        toolbar.setNavigationOnClickListener(new SettingBackClickListener(this));
        Fragment fragment = new CameraSettingsFragment();
        // getExtras returns null when the intent carries no extras, and the fragment then gets
        // null arguments.
        Bundle bundle = getIntent().getExtras();
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Runs on every onCreate, including recreation, so a fragment restored into the container
        // is replaced by a new one.
        transaction.replace(R.id.fragment_container, fragment, null);
        transaction.commit();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        MenuItem giftItem = menu.findItem(R.id.ml_menu_gift);
        // The item is visible only when the feature gate is on and the user is not premium;
        // otherwise giftView is never bound to it.
        if (FeatureGate.isEnabled(this)
                && !AdsChecker.isPremium()
        ) {
            giftItem.setVisible(true);
            AdsChecker.bindGiftView(this, giftView, giftItem);
        } else {
            giftItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (giftView != null) {
            giftView.release();
        }

        AdsHelper.getInstance(AbstractApplication.getApplication()).destroyBannerAd(mBannerAdContainer);
        mBannerAdContainer = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (AdsChecker.isAdsRemoved(this)) {
            mBannerAdContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onAdsResult(ArrayList<GiftItem> adItems) {
        // The list of items is not read; the call only refreshes AdsChecker and returns true in
        // every case.
        AdsChecker.refresh(this);
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }
}
