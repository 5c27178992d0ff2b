/*
 * Starts an ad load for the given context, config, ad config and listener. When yj.j and the
 * ni_2.K8 flag both read true, the load is handed to g00.b.execute as a kind-0 TaskRunnable;
 * otherwise lv is built and run right here.
 */
package app.ads3;

import android.content.Context;

import ib.e_2;

import pb.r_2;

import ads4.ci_2;
import ads4.g00;
import ads4.lv;
import ads4.ni_2;
import ads4.r50;
import ads4.yj;

import yc.l0_2;

public final class AdInitializer {
    public final r50 loader;

    public AdInitializer(r50 loader) {
        this.loader = loader;
    }

    public static void loadAds(final Context context, final ib.b_2 config, final e_2 adConfig, final l0_2 listener) {
        ni_2.a(context);
        if ((Boolean) yj.j.e()) {
            ci_2 flag = ni_2.K8;
            if ((Boolean) r_2.d.c.a(flag)) {
                // The arguments fill TaskRunnable's slots in order, so adConfig lands in
                // listenerArg and listener in dataArg.
                g00.b.execute(new TaskRunnable(context, config, adConfig, listener, 0));
                return;
            }
        }
        new lv(context, config, adConfig.a, 0).a(listener);
    }
}
