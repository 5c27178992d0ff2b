/*
 * Client-side proxy for a native ad image behind a binder. Each getter sends its own transaction
 * code (1 image, 2 uri, 3 scale, 4 height, 5 width) with a fresh data parcel, reads one value from
 * the reply, and recycles the reply.
 */
package ads4;

import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;

import dynamic.ObjectWrapper;

public final class NativeAdImageProxy extends BinderProxy implements NativeAdImage {

    @Override
    public final double getScale() {
        // The reply is recycled only after the value is read, because reading a recycled parcel is
        // not allowed.
        Parcel parcel = transact(3, obtainData());
        double readDouble = parcel.readDouble();
        parcel.recycle();
        return readDouble;
    }

    @Override
    public final int getWidth() {
        Parcel parcel = transact(5, obtainData());
        int readInt = parcel.readInt();
        parcel.recycle();
        return readInt;
    }

    @Override
    public final int getHeight() {
        Parcel parcel = transact(4, obtainData());
        int readInt = parcel.readInt();
        parcel.recycle();
        return readInt;
    }

    @Override
    public final ObjectWrapper getImage() {
        // The reply parcel goes straight to a_2.d, so this method does not recycle it itself.
        return com.alibaba.fastjson.asm.a_2.d(transact(1, obtainData()));
    }

    @Override
    public final Uri getUri() {
        Parcel parcel = transact(2, obtainData());
        // The Uri is rebuilt from the reply through Uri.CREATOR before the parcel is recycled.
        Uri uri = (Uri) ParcelUtil.readParcelable(parcel, Uri.CREATOR);
        parcel.recycle();
        return uri;
    }

    public NativeAdImageProxy(IBinder iBinder) {
        // The descriptor string must match the one the remote stub checks, or the call is not
        // accepted.
        super(iBinder, "com.google.android.gms.ads.internal.formats.client.INativeAdImage", 0);
    }
}
