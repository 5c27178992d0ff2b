/*
 * Holds four untyped slots whose meaning depends on which constructor built the object, with kind
 * recording the layout. Kind 0 keeps three Path objects for toString, kind 1 sends a JavaScript
 * call request tagged with a fresh UUID, kind 4 wraps an fh2 parent and forwards load events after
 * remapping their selection and times, and kind 5 keeps a yi2 group with flag arrays. Only
 * toString checks kind; zza and f cast the slots directly, so they work only when the slots hold
 * the types they cast to.
 */
package app.brush;

import android.graphics.Path;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

import app.ads2.m1_2;

import ads4.ar;
import ads4.c10;
import ads4.cd1;
import ads4.f10;
import ads4.fb1;
import ads4.fh2;
import ads4.fr;
import ads4.ir;
import ads4.jf_2;
import ads4.jh2;
import ads4.jr;
import ads4.kg_2;
import ads4.ko;
import ads4.lb1;
import ads4.lg_2;
import ads4.mf2;
import ads4.nf2;
import ads4.nh_2;
import ads4.o00;
import ads4.o42;
import ads4.of1;
import ads4.oz0;
import ads4.p01;
import ads4.pf_2;
import ads4.pg_2;
import ads4.ph2;
import ads4.qf_2;
import ads4.qg_2;
import ads4.rf_2;
import ads4.sh2;
import ads4.uq;
import ads4.vw0;
import ads4.xa1;
import ads4.xh2;
import ads4.yh2;
import ads4.yi2;

public final class StrokePath implements f10, jf_2, cd1, yh2, nf2 {
    /**
     * Fixed per instance; the general constructor takes any value, the others set 1, 4 or 5.
     */
    public final int kind;
    /**
     * The slot names fit only the Path layout: kind 1 keeps the coroutine here, kind 4 the id
     * passed to parent, kind 5 the group.
     */
    public Object wholePath;
    public Object leftPath;
    public Object rightPath;
    public Object source;

    @Override
    public final Object zza(Object unused) throws lb1, oz0 {
        // Each slot is cast to the type this call expects, so an instance built for another layout
        // fails here with ClassCastException.
        return ((p01) this.wholePath).b.b((fb1) this.leftPath, (xa1) this.rightPath,
                       (vw0) this.source);
    }

    @Override
    public final String toString() {
        switch(this.kind) {
        case 0:
            StringBuilder builder = androidx.activity.result.a_2.b("StrokePath{wholePath=");
            builder.append((Path) this.wholePath);
            builder.append(", leftPath=");
            builder.append((Path) this.leftPath);
            builder.append(", rightPath=");
            builder.append((Path) this.rightPath);
            builder.append('}');
            return builder.toString();
        default:
            return super.toString();
        }
    }

    @Override
    public final void zza_4(Object content) {
        // Kind 1 layout: source holds the interactor, wholePath the coroutine, leftPath the
        // argument value and rightPath the callback.
        ar appInterface = (ar) content;
        jr interactor = (jr) this.source;
        uq coroutine = (uq) this.wholePath;
        Object name = this.leftPath;
        c10 callback = (c10) this.rightPath;
        try {
            m1_2 amplifyWebView = ob.q_2.C.c;
            String id = UUID.randomUUID().toString();
            // The ir entry is stored in ko.j under the same id the message carries, and is stored
            // before M0 sends the message.
            ko.j.b(id, new ir(interactor, coroutine, callback));
            JSONObject message = new JSONObject();
            message.put("id", id);
            message.put("args", ((fr) interactor.c).e(name));
            appInterface.M0((String) interactor.e, message);
        } catch (Exception ex) {
            try {
                // Any exception from storing the entry, building the JSON or sending lands here;
                // coroutine.d sits in finally so it runs even if the callback or the log throws.
                callback.b(ex);
                o00.e("Unable to invokeJavascript", ex);
            } finally {
                    coroutine.d();
            }
        }
    }

    /**
     * Arguments fill wholePath, leftPath, rightPath and source in that order, whatever their
     * parameter names say.
     */
    public StrokePath(Object source, Object whole, Object left, Object right,
                          int kind) {
        this.kind = kind;
        this.wholePath = source;
        this.leftPath = whole;
        this.rightPath = left;
        this.source = right;
    }

    public StrokePath(jr interactor, uq coroutine, Object name, c10 callback) {
        this.kind = 1;
        this.source = interactor;
        this.wholePath = coroutine;
        this.leftPath = name;
        this.rightPath = callback;
    }

    /**
     * Both dispatchers start with a null selection and only the parent's b; updateSelection
     * replaces them once a non-null mapped selection differs.
     */
    public StrokePath(fh2 parent, Object id) {
        this.kind = 4;
        this.source = parent;
        xh2 eventDispatcher = parent.c;
        this.leftPath = new xh2(eventDispatcher.b, null);
        mf2 sessionDispatcher = parent.d;
        this.rightPath = new mf2(sessionDispatcher.b, null);
        this.wholePath = id;
    }

    public StrokePath(yi2 group, boolean[] flags) {
        this.kind = 5;
        this.wholePath = group;
        this.leftPath = flags;
        // Two fresh arrays, all false, sized by group.a; leftPath keeps a reference to the
        // caller's flags array.
        int size = group.a;
        this.rightPath = new boolean[size];
        this.source = new boolean[size];
    }

    /**
     * Both times go through parent.t with the stored id, and the original ph2 is returned when
     * neither changes. Example: c=1000, d=2000 mapped to 1000 and 2500 gives new ph2(a, b, 1000,
     * 2500).
     */
    public final ph2 adjustTimes(ph2 info) {
        fh2 parent = (fh2)this.source;
        Object id = this.wholePath;
        long startTime = info.c;
        startTime = parent.t(id, startTime);
        fh2 parent1 = (fh2)this.source;
        Object id1 = this.wholePath;
        long endTime = info.d;
        endTime = parent1.t(id1, endTime);
        if (startTime == info.c && endTime == info.d) {
            return info;
        } else {
            return new ph2(info.a, info.b, startTime, endTime);
        }
    }

    public final boolean updateSelection(sh2 selection) {
        sh2 mapped;
        // A null selection skips mapping and stays null; a non-null one that parent.u maps to null
        // makes the caller drop the event.
        if (selection != null) {
            mapped = ((fh2)this.source).u(this.wholePath, selection);
            if (mapped == null) {
                return false;
            }
        } else {
            mapped = null;
        }

        ((fh2)this.source).s(this.wholePath);
        // Recreate the dispatchers only when the mapped selection changed.
        if (!of1.b(((xh2)this.leftPath).a, mapped)) {
            xh2 eventDispatcher = ((fh2)this.source).c;
            this.leftPath = new xh2(eventDispatcher.b, mapped);
        }

        if (!of1.b(((mf2)this.rightPath).a, mapped)) {
            mf2 sessionDispatcher = ((fh2)this.source).d;
            this.rightPath = new mf2(sessionDispatcher.b, mapped);
        }

        return true;
    }

    /**
     * Each event callback runs updateSelection first, so parent.s is called and the dispatchers
     * are current before the event, with adjusted times, reaches leftPath's dispatcher.
     */
    @Override
    public final void g(sh2 selection, jh2 loadInfo, ph2 info) {
        if (this.updateSelection(selection)) {
            xh2 dispatcher = (xh2)this.leftPath;
            dispatcher.b(loadInfo, adjustTimes(info));
        }
    }
    @Override
    public final void i(sh2 selection, jh2 loadInfo, ph2 info) {
        if (this.updateSelection(selection)) {
            xh2 dispatcher = (xh2)this.leftPath;
            dispatcher.c(loadInfo, adjustTimes(info));
        }
    }
    @Override
    public final void l(int index, sh2 selection, jh2 loadInfo, ph2 info, IOException error, boolean canceled) {
        if (this.updateSelection(selection)) {
            xh2 dispatcher = (xh2)this.leftPath;
            dispatcher.d(loadInfo, adjustTimes(info), error, canceled);
        }
    }
    @Override
    public final void q(sh2 selection, jh2 loadInfo, ph2 info) {
        if (this.updateSelection(selection)) {
            xh2 dispatcher = (xh2)this.leftPath;
            dispatcher.e(loadInfo, adjustTimes(info));
        }
    }
    @Override
    public final void n(sh2 selection, ph2 info) {
        if (this.updateSelection(selection)) {
            xh2 dispatcher = (xh2)this.leftPath;
            dispatcher.a(adjustTimes(info));
        }
    }

    /**
     * Builds an rf_2 child holding value and an lg_2 child holding text and detail, sets both into
     * builder's qg_2, then sets extra; each static setter follows i() on the builder whose b it
     * changes.
     */
    @Override
    public final void f(pg_2 builder) {
        pf_2 value = (pf_2)this.wholePath;
        String text = (String)this.leftPath;
        nh_2 detail = (nh_2)this.rightPath;
        String extra = (String)this.source;
        o42 childBuilder = (qf_2)builder.k().g();
        childBuilder.i();
        rf_2.A((rf_2)childBuilder.b, value);
        builder.i();
        qg_2.G((qg_2)builder.b, (rf_2)childBuilder.g());
        o42 nestedBuilder = (kg_2)((qg_2)builder.b).y().g();
        nestedBuilder.i();
        lg_2.z((lg_2)nestedBuilder.b, text);
        nestedBuilder.i();
        lg_2.A((lg_2)nestedBuilder.b, detail);
        builder.i();
        qg_2.F((qg_2)builder.b, (lg_2)nestedBuilder.g());
        builder.i();
        qg_2.C((qg_2)builder.b, extra);
    }
}
