// Stand-in for Google Mobile Ads' AdLoader (the SDK is not served here): every load fails with no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {

    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdListener listener = adListener;
        if (listener != null) {
            LoadAdError noFill = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to show.",
                    "com.google.android.gms.ads");
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(noFill));
        }
    }

    /**
     * Always false in this stub, whereas the SDK's loader reports true while a request is still in
     * flight.
     */
    public boolean isLoading() {
        return false;
    }

    public static class Builder {

        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        /**
         * The listener is dropped here, so no native ad ever reaches it; the SDK's builder keeps
         * it for loaded ads.
         */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
