// Stand-in for Google Mobile Ads' AdView (the SDK is not served here): a banner that never has an ad to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
