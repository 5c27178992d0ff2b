// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (the SDK is not served here): only told that no ad loaded.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
