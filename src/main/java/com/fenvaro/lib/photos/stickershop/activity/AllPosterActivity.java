/*
 * Hosts a poster shop inside a single fragment container and sends every way of leaving the screen
 * to that fragment. onCreate reads the launch extras first, because both the system bar styling
 * and the fragment arguments depend on them. It then styles the bars either through ShopUtils
 * (immersive) or with window flags chosen by backgroundType. The back key, the back button and the
 * VoidCallback onDone all call finishWithResult on the stored PosterShopFragment with selectPath;
 * only the second argument differs, true for the back paths and false for done. After recreation
 * the fragment is looked up in the container rather than built again.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.callback.VoidCallback;
import app.sticker.PosterShopFragment;
import app.sticker.TextFragment;
import app.util2.ShopUtils;

import com.fenvaro.lib.photos.stickershop.R;

public class AllPosterActivity extends AppCompatActivity implements View.OnClickListener, VoidCallback {
    public PosterShopFragment shopFragment;
    public String selectPath;
    public AppCompatImageView backButton;
    public LinearLayout mainLayout;
    /**
     * 0 selects light system bars with dark icons and the white bar colors; any other value
     * selects the black bar colors and leaves the light-icon flags off.
     */
    public int backgroundType = 0;
    public String shopStyleType = "default";
    /**
     * Forwarded unchanged to PosterShopFragment.newInstance; stays -1 when the intent lacks
     * "shop_request_code".
     */
    public int requestCode = -1;
    public boolean immersiveStatusBar = false;

    @Override
    public final void onBackPressed() {
        if (shopFragment != null) {
            shopFragment.finishWithResult(selectPath, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_poster_shop_back) {
            if (shopFragment != null) {
                shopFragment.finishWithResult(selectPath, true);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_poster_layout);

        Intent intent = getIntent();
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            intent.getIntExtra("selectPosition", -1);
            selectPath = intent.getStringExtra("selectPath");
            shopStyleType = intent.getStringExtra("shop_style_type");
            requestCode = intent.getIntExtra("shop_request_code", -1);
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
        }

        // Runs only on a fresh start: after recreation the fragment manager restores the
        // container's fragment, and adding again would stack a second one.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            TextFragment fragment = TextFragment.newInstance(backgroundType, true, true, immersiveStatusBar, shopStyleType);
            transaction.add(R.id.poster_shop_fragment, fragment);
            transaction.commit();
        }

        backButton = findViewById(R.id.iv_poster_shop_back);
        mainLayout = findViewById(R.id.ll_main);
        backButton.setOnClickListener(this);

        if (immersiveStatusBar) {
            ShopUtils.setTransparentBars(this, R.color.sticker_shop_detail_status_bar_default_color);
            if (immersiveStatusBar) {
                int statusBarHeight = ShopUtils.getStatusBarHeight(this);
                ShopUtils.setTopMargin(mainLayout, statusBarHeight);
            }
        } else {
            // Pairs with the LAYOUT_* flags below: the decor lets content draw under the bars, and
            // mainLayout pads itself back by the bar insets.
            mainLayout.setFitsSystemWindows(true);

            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = getWindow().getDecorView();
            int visibility = decorView.getSystemUiVisibility();
            // The light flags switch bar icons to dark so they stay visible on the white bar
            // colors picked below; the navigation-bar variant exists only from API 26.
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

            // Without this flag the window ignores setStatusBarColor and setNavigationBarColor.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int navigationColor = backgroundType == 0 ? R.color.sticker_navigation_bar_color_white : R.color.sticker_navigation_bar_color_black;
            window.setNavigationBarColor(ContextCompat.getColor(this, navigationColor));
            int statusBarColor = backgroundType == 0 ? R.color.sticker_status_bar_color_white : R.color.sticker_status_bar_color_black;
            window.setStatusBarColor(ContextCompat.getColor(this, statusBarColor));
            // Display cutout modes exist from API 28; short-edges lets the window extend into a
            // notch along the short edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode
                        = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }

        //获取海报商店列表
        if (savedInstanceState == null) {
            FragmentTransaction shopTransaction = getSupportFragmentManager().beginTransaction();
            // This is the fragment kept in shopFragment for the back and done handlers. It is created
            // after the extras are read, so it gets backgroundType, shopStyleType and requestCode as
            // they came from the intent. It replaces the fragment added above, so the container
            // holds the poster shop alone.
            shopFragment = PosterShopFragment.newInstance(backgroundType, shopStyleType, requestCode,
                    true, false, true, "",
                    0, false);
            shopTransaction.replace(R.id.poster_shop_fragment, shopFragment);
            shopTransaction.commit();
        } else {
            // On recreation shopFragment starts null, so it is re-bound to whatever the manager
            // restored; if the container holds another fragment type it stays null and the back
            // and done handlers do nothing.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.poster_shop_fragment);
            if (restored instanceof PosterShopFragment) {
                shopFragment = (PosterShopFragment) restored;
            }
        }

    }

    @Override
    public final void onDone() {
        if (shopFragment != null) {
            shopFragment.finishWithResult(selectPath, false);
        }
    }
}
