/*
 * Runnable that carries a target and an argument for later execution; with kind 0 it writes the
 * given cutout sticker layout through the fragment's material repository.
 */
package editor.ui;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.entity.StickerLayout;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Deferred work: saving a cutout sticker.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DeferredTask(Object target, Object argument, int code) {
        this.kind = code;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 0 saves a cutout sticker; other kinds do nothing.
     */
    @Override
    public void run() {
        switch (kind) {
            case 0:
                EditorCutoutBackgroundFragment fragment = (EditorCutoutBackgroundFragment) target;
                StickerLayout sticker = (StickerLayout) argument;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Both checks throw a Kotlin null-check exception before any write when the
                // fragment or the layout is null.
                Intrinsics.checkNotNullParameter(sticker, "$cutoutStencil");
                StickerRepository repo = fragment.materialDao;
                // A null repository skips the write silently; a non-null one must be a
                // MaterialDaoImpl, because it is cast to that class.
                if (repo != null) {
                    ((MaterialDaoImpl) repo).updateStencilLayout(sticker);
                }
                return;
        }
    }
}
