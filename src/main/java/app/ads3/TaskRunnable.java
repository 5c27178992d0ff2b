/*
 * Holds four untyped arguments and a kind, and performs one of two calls when run. It casts the
 * arguments back to the types that kind expects. Kind 0 repeats AdInitializer's direct ad load.
 * Any other kind calls g on a yh2 with the holder's field a, the request and the data.
 */
package app.ads3;

import android.content.Context;

import ib.e_2;

import ads4.jh2;
import ads4.lv;
import ads4.ph2;
import ads4.xh2;
import ads4.yh2;

import yc.l0_2;

public final class TaskRunnable implements Runnable {

    public final int kind;
    public final Object contextArg;
    public final Object configArg;
    public final Object listenerArg;
    public final Object dataArg;

    public TaskRunnable(Object contextArg, Object configArg, Object listenerArg, Object dataArg, int kind) {
        this.kind = kind;
        this.contextArg = contextArg;
        this.configArg = configArg;
        this.listenerArg = listenerArg;
        this.dataArg = dataArg;
    }

    @Override
    public final void run()
    {
        // Every kind other than 0 takes the default branch, so its casts expect the xh2, yh2, jh2
        // and ph2 order.
        switch (kind) {
            case 0: {
                Context context = (Context) contextArg;
                ib.b_2 config = (ib.b_2) configArg;
                // The slot names do not match their contents: listenerArg carries the e_2 ad
                // config and dataArg the listener, as AdInitializer passes them.
                e_2 adConfig = (e_2) listenerArg;
                l0_2 listener = (l0_2) dataArg;

                // A null adConfig passes null to lv instead of reading its field a.
                new lv(context, config, adConfig == null ? null : adConfig.a, 0).a(listener);
                break;
            }
            default: {
                xh2 holder = (xh2) contextArg;
                yh2 target = (yh2) configArg;
                jh2 request = (jh2) listenerArg;
                ph2 data = (ph2) dataArg;

                target.g(holder.a, request, data);
                break;
            }
        }
    }
}
