/*
 * Final subclass of s0 from androidx.fragment.app whose one constructor accepts ten arguments: a
 * context, strings, bundles, a flag, a location and ints.
 */
package app.ui.support;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.fragment.app.s0;

public final class LocationBundleFragmentB extends s0 {

    public LocationBundleFragmentB(Context context,
                                   String authority,
                                   Bundle state,
                                   Bundle outState,
                                   boolean flag,
                                   Location location,
                                   int mode,
                                   int tag,
                                   String observer,
                                   String requestKey) {
        // Only s0's no-argument constructor runs; none of the arguments is read or kept, so nulls
        // pass through without effect.
        super();
    }
}
