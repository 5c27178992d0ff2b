/*
 * Receives binder calls that report a loaded custom template ad. It unpacks the incoming ad binder
 * into a local object or a proxy, then hands it to the adapter callback that every concrete
 * subclass must be.
 */
package ads4;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class OnCustomTemplateAdLoadedStub extends BinderStub implements OnCustomTemplateAdLoadedListener {

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2) {
        // Only transaction 1 is handled; returning false leaves other codes to the binder
        // framework.
        if (i != 1) {
            return false;
        }
        IBinder readStrongBinder = parcel.readStrongBinder();
        NativeCustomTemplateAd templateAd = null;

        // A null binder is passed on as a null ad and is not wrapped.
        if (readStrongBinder != null) {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface(
                    "com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
            // A binder from the same process gives the real object back, so it is used directly;
            // otherwise calls go through a proxy.
            if (queryLocalInterface instanceof NativeCustomTemplateAd) {
                templateAd = (NativeCustomTemplateAd) queryLocalInterface;
            } else {
                templateAd = new NativeCustomTemplateAdProxy(readStrongBinder);
            }
        }
        // The parcel is checked for full consumption before dispatch, so extra data is caught
        // before the callback runs.
        ParcelUtil.checkFullyRead(parcel);
        ((CustomTemplateAdLoadedAdapter) this).onCustomTemplateAdLoaded(templateAd);
        // Writes the no-exception marker the caller reads from the reply before any result.
        parcel2.writeNoException();
        return true;
    }

    public OnCustomTemplateAdLoadedStub() {
        super("com.google.android.gms.ads.internal.formats.client.IOnCustomTemplateAdLoadedListener");
    }
}
