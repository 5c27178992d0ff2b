/*
 * Implements four callback interfaces, and each method casts the same untyped target to the type
 * it needs. When the consent flow finishes, a banner ad is shown in the main activity's ad
 * container. A loaded native ad is wrapped and passed to a native-ad callback. A beauty parameter
 * change on the record view is saved to preferences, applied to the beauty parameters and the
 * adapter, then sent to the camera activity as an apply task.
 */
package app.camera.callbacks;

import adcore.AdViewListener;

import android.app.Application;
import android.widget.FrameLayout;

import app.video.FaceBeautyDefaults;

import app.ui.beauty.BeautyAdapter;

import com.fenvaro.camera.MainActivity;
import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.fenvaro.tucamera.CameraActivity;
import com.fenvaro.tucamera.views.record.RecordView;

import consent.ConsentCallback;

import databinding.ActivityMainBinding;

import db.PlasticApplyTask;
import db.ReshapeApplyTask;

import flow.FlowController;

import nativeads.NativeAdWrapper;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import org.lasque.tusdkpulse.core.seles.SelesParameters;

public final class AdsAndParamsHandler implements ConsentCallback, NativeAd.OnNativeAdLoadedListener, SelesParameters.SelesParametersListener, FlowController.Callback {
    /**
     * Holds a MainActivity, an AdsHelper.NativeAdCallback or a RecordView, depending on which
     * callback method will run. If the target does not match, the cast throws ClassCastException.
     */
    public final Object target;

    public AdsAndParamsHandler(Object target) {
        this.target = target;
    }

    @Override
    public final void onFinished() {
        // The AdsHelper singleton is taken from the application, and the banner is placed in the
        // adContainer frame from the activity's view binding.
        MainActivity mainActivity = (MainActivity) this.target;
        AdsHelper.Companion companion = AdsHelper.Companion;
        Application application = AbstractApplication.getApplication();
        AdsHelper helper = companion.getInstance(application);
        ActivityMainBinding binding = mainActivity.binding;
        FrameLayout frameLayout = binding.adContainer;
        helper.showBannerAd(mainActivity, frameLayout);
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        // A null target is allowed here and the ad is dropped. A non-null target must be an
        // AdsHelper.NativeAdCallback.
        AdViewListener adLoadCallback = (AdsHelper.NativeAdCallback) this.target;
        if (adLoadCallback != null) {
            adLoadCallback.onAdLoaded(new NativeAdWrapper(nativeAd));
        }
    }

    @Override
    public final void onUpdateParameters(SelesParameters.FilterModel filterModel, String str, SelesParameters.FilterArg filterArg) {
        RecordView recordView = (RecordView) this.target;
        // The adapter and the preference receive the value narrowed to float, while the beauty
        // parameters receive the double.
        double value = filterArg.getValue();
        String key = filterArg.getKey();
        BeautyAdapter beautyAdapter = recordView.beautyAdapter;
        beautyAdapter.applyValue(key, (float) value);
        // Keys in alphaParamNames go through reshape handling and a ReshapeApplyTask; every other
        // key goes through face-plastic handling and a PlasticApplyTask. Both branches store under
        // the same prefix, so key x is saved as PLASTIC_x.
        if (FaceBeautyDefaults.alphaParamNames.contains(key)) {
            StringBuilder sb = new StringBuilder();
            sb.append("PLASTIC_");
            sb.append(key);
            recordView.preferences.putFloat(sb.toString(), (float) value);
            recordView.beautyParams.setReshapeValue(key, value, null);
            RecordView.RecordDelegate delegate = recordView.getDelegate();
            ((CameraActivity) delegate).dispatchToBridge(new ReshapeApplyTask(recordView));
            recordView.updateBeautySelectedState();
            recordView.updateBeautyEnabled();
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("PLASTIC_");
            sb2.append(key);
            recordView.preferences.putFloat(sb2.toString(), (float) value);
            recordView.beautyParams.setFacePlasticValue(key, value, null);
            RecordView.RecordDelegate delegate2 = recordView.getDelegate();
            ((CameraActivity) delegate2).dispatchToBridge(new PlasticApplyTask(recordView));
            recordView.updateBeautySelectedState();
            recordView.updateBeautyEnabled();
        }
        // The reset control is enabled only while the adapter reports changes, so it is refreshed
        // after every update.
        recordView.beautyResetText.setEnabled(recordView.beautyAdapter.hasChanges());
        recordView.updateBeautyEnabled();
    }
}
