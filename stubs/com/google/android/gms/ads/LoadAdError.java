// Stand-in for Google Mobile Ads' LoadAdError (the SDK is not served here): the error every load ends with.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
