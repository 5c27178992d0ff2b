/*
 * Shares one untyped target across six callback interfaces, casting it to whatever each callback
 * needs. A finished consent flow starts ads and the countdown on the splash screen. A completed
 * permission request opens the feature launcher with value 1, and a loaded bitmap is set on a
 * weakly held image view. Window insets set a layout's bottom margin, and an earned reward stores
 * more coins. Gallery selection menu items open album pickers or the private-move dialog.
 */
package app.camera.callbacks;

import adcallback.RewardCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.fenvaro.camera.MainActivity;
import com.fenvaro.photos.gallery.common.lib.R;
import com.fenvaro.photos.gallery.simple.widget.FitSystemWindowLinearLayout;
import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import common.ImageLoader;
import common.PrefUtils;

import consent.ConsentCallback;

import dialog.SimpleDialogCallback;

import feature.FeatureLauncher;
import feature.FeatureProvider;

import featureimpl.DefaultFeatureLauncher;

import providers.ShapeProvider;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import net.fenvaro.android.xmlparser.widget.dialog.CoinsDialog;
import net.fenvaro.android.xmlparser.widget.dialog.CoinsRewardCallback;

import app.permission2.PermissionHelper;

import app.privacy.ui.PrivateMoveDialog;

import app.gallery.ui.GallerySelectFragment;

import promotion.splash.PromotionSplashActivity;

public final class MultiActionHandler implements PermissionHelper.PermissionCallback, PopupMenu.OnMenuItemClickListener, ConsentCallback, ImageLoader.Callback, OnApplyWindowInsetsListener,
        OnUserEarnedRewardListener {
    /**
     * Holds a splash activity, main activity, weak reference to an image view, layout, reward
     * callback or gallery fragment, one kind per callback. Calling a callback whose cast does not
     * match throws ClassCastException.
     */
    public final Object target;

    public MultiActionHandler(Object target) {
        this.target = target;
    }

    @Override
    public final void onFinished() {
        PromotionSplashActivity splashActivity = (PromotionSplashActivity) this.target;
        // The steps run in this order: initialise ads with the application, request them, start
        // the countdown with splashDelay, then mark the timer as running.
        AdsHelper.getInstance(splashActivity.getApplication()).initAds(splashActivity);
        splashActivity.requestAds();
        splashActivity.startCountdown(splashActivity.splashDelay);
        splashActivity.timerRunning = true;
    }

    @Override
    public final void onComplete() {
        MainActivity mainActivity = (MainActivity) this.target;
        FeatureProvider provider = ShapeProvider.getInstance();
        if (provider != null) {
            FeatureLauncher featureLauncher = provider.getLauncher();
            if (featureLauncher != null) {
                ((DefaultFeatureLauncher) featureLauncher).open(mainActivity, 1);
            }
        }
    }

    @Override
    public final void onImageLoaded(Bitmap bitmap) {
        // Only a weak reference is held, so the image view may already be collected when loading
        // ends. A null bitmap or a cleared reference leaves the view untouched.
        Reference imageRef = (WeakReference) this.target;
        if (bitmap == null) {
            return;
        }
        if (imageRef.get() != null) {
            ((ImageView) imageRef.get()).setImageBitmap(bitmap);
        }
    }

    /**
     * The bottom margin is typeInsets.bottom minus typeInsets.top, e.g. 48 and 0 give 48. It applies only
     * to margin layout params. The insets are returned unconsumed.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        FitSystemWindowLinearLayout layout = (FitSystemWindowLinearLayout) this.target;
        androidx.core.graphics.Insets typeInsets = insets.getInsets(2);
        int bottomMargin = typeInsets.bottom - typeInsets.top;
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = bottomMargin;
            // Setting the params back on the layout is what makes it lay out again with the new
            // margin.
            layout.setLayoutParams(layoutParams);
        }
        return insets;
    }

    @Override
    public final void onUserEarnedReward(RewardItem reward) {
        RewardCallback rewardCallback = (RewardCallback) this.target;
        // A null reward callback grants no coins. A non-null one must be a CoinsRewardCallback.
        if (rewardCallback != null) {
            CoinsRewardCallback coinsRewardCallback = (CoinsRewardCallback) rewardCallback;
            CoinsDialog coinsDialog = coinsRewardCallback.dialog;
            // Stores the dialog's current count plus 10 under ads_coins, so 40 becomes 50. The
            // dialog's own coins field is not changed here.
            PrefUtils.putInt(coinsDialog.preferences, "ads_coins", coinsDialog.coins + 10);
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        GallerySelectFragment fragment = (GallerySelectFragment) this.target;
        // A null menu item gives a null id and matches nothing, so no action runs.
        Integer itemId = menuItem != null ? Integer.valueOf(menuItem.getItemId()) : null;
        int add2AlbumId = R.id.action_add2album;
        if (itemId != null && itemId.intValue() == add2AlbumId) {
            // Add-to-album and move-to-album both use the album picker and differ only in the
            // value passed, 16 or 9.
            fragment.launchAlbumPicker(16);
        } else {
            int move2AlbumId = R.id.action_move2Album;
            if (itemId != null && itemId.intValue() == move2AlbumId) {
                fragment.launchAlbumPicker(9);
            } else {
                int add2PrivateId = R.id.action_add2private;
                if (itemId != null && itemId.intValue() == add2PrivateId) {
                    Context context = fragment.getContext();
                    // Without a context nothing is shown. Otherwise the private-move dialog's
                    // listener wraps the fragment's encrypt action.
                    if (context != null) {
                        GallerySelectFragment.PrivateEncryptAction encryptAction = fragment.new PrivateEncryptAction();
                        PrivateMoveDialog moveDialog = new PrivateMoveDialog(context);
                        moveDialog.setListener(new SimpleDialogCallback(encryptAction));
                        moveDialog.show();
                    }
                }
            }
        }
        // Returns false in every case, even after an item was handled.
        return false;
    }
}
