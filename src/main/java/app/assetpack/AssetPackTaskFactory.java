/*
 * Serves two unrelated roles from the same three stored objects, and the role depends only on
 * which interface method is called. get() treats each field as a Supplier and builds a new l1_2
 * from their results. handle() treats the fields as a request config and two strings and sends
 * them to a remote binder in a single parcel. The stored objects must match the method used, or
 * the casts throw ClassCastException.
 */
package app.assetpack;

import android.os.Parcel;

import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;
import com.google.android.play.core.assetpacks.l1_2;
import com.google.android.play.core.assetpacks.m1_2;
import com.google.android.play.core.assetpacks.y_2;

import app.config.TaskConfig;
import app.inject.Supplier;

import app.ui.support.ConfigHolder;

import ads4.AdRequestConfig;
import ads4.AdRequestParams;
import ads4.AdRequestParcel;
import ads4.AdResultHandler;
import ads4.ParcelUtils;
import ads4.RemoteAdInterface;
import ads4.RemoteBinder;

public final class AssetPackTaskFactory implements TaskFactory,AdResultHandler,Supplier{

  public final Object packStateSource;
  public final Object packDetailSource;
  public final Object packConfigSource;

    /**
     * The parameters and fields are crossed: detailProvider is stored as packStateSource, and pool
     * is stored as packDetailSource.
     */
    public AssetPackTaskFactory(CustomEventAdapter pool,
                                CustomEventAdapter detailProvider
                                ,ConfigHolder config
                               ) {
        this.packStateSource = detailProvider;
        this.packDetailSource = pool;
        this.packConfigSource = config;
    }

    public AssetPackTaskFactory(
        Object packStateProvider,
        Object packDetailProvider,
        Object configSource
    ) {
        this.packStateSource = packStateProvider;
        this.packDetailSource = packDetailProvider;
        this.packConfigSource = configSource;
    }

    @Override
    public Object get() {
        // Each call queries all three suppliers again, so every l1_2 it returns is built from
        // their current values.
        y_2 state = (y_2)((Supplier)packStateSource).get();
        m1_2 pool = (m1_2)((Supplier)packDetailSource).get();
        TaskConfig config = (TaskConfig)((Supplier)packConfigSource).get();
        return new l1_2(state,pool,config);

    }

    @Override
    public void handle(Object binder) {
        AdRequestConfig pools = (AdRequestConfig)packStateSource;
        String context = (String)packDetailSource;
        String type = (String)packConfigSource;
        RemoteBinder callback = (RemoteAdInterface)binder;
        AdRequestParams params = (AdRequestParams)pools;
        AdRequestParcel parcel = new AdRequestParcel(params.first,params.second);
        Parcel data = callback.obtainParcel();
        // The receiver of transaction 2 must read the fields in the order they are written here:
        // the typed request, then context, then type.
        ParcelUtils.writeTyped(data,parcel);
        data.writeString(context);
        data.writeString(type);
        // transaction code 2 on the remote interface
        callback.transact(2,data);
    }
}
