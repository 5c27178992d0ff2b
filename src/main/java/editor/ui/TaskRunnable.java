/*
 * Gives two unrelated jobs one Runnable type. target and argument stay untyped and are cast inside
 * run according to kind, so the caller must pair a FreeBackgroundFragment with a MaskLayout, or an
 * AdsHelper with an Activity.
 */
package editor.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.entity.MaskLayout;
import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.fenvaro.tucamera.R;

/**
 * Runnable whose work is chosen by {@code kind}: 0 updates a mask layout in the database,
 * 1 passes an activity to {@link AdsHelper}, any other value does nothing.
 */
public final class TaskRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunnable(Object target, Object argument, int kind) {
        super();
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                FreeBackgroundFragment frag = (FreeBackgroundFragment) target;
                MaskLayout maskLayout = (MaskLayout) argument;
                // A null repository skips the update without notice; any other repository is cast
                // to MaterialDaoImpl.
                StickerRepository repo = frag.getShopRepository();
                if (repo != null) {
                    ((MaterialDaoImpl) repo).updateFreeSticker(maskLayout);
                }
                return;
            case 1:
                AdsHelper helper = (AdsHelper) target;
                Activity activity = (Activity) argument;
                helper.attachActivity(activity);
                return;
        }
    }
}
