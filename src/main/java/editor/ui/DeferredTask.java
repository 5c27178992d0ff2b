package editor.ui;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.entity.StickerLayout;
import editor.animation.MoveAnimator;
import editor.animation.MoveListener;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Deferred work: saving a cutout sticker, or running pending move animations.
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
     * Kind 0 saves a cutout sticker; any other kind starts one batch of pending move animations.
     */
    @Override
    public void run() {
        switch (kind) {
            case 0:
                EditorCutoutBackgroundFragment fragment = (EditorCutoutBackgroundFragment) target;
                StickerLayout sticker = (StickerLayout) argument;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(sticker, "$cutoutStencil");
                StickerRepository repo = fragment.materialDao;
                // Without a repository the sticker is not saved and nothing else happens.
                if (repo != null) {
                    ((MaterialDaoImpl) repo).updateStencilLayout(sticker);
                }
                return;
            default:
                MoveAnimator animator = (MoveAnimator) target;
                ArrayList moves = (ArrayList) argument;
                Intrinsics.checkNotNullParameter(animator, "this$0");
                Intrinsics.checkNotNullParameter(moves, "$moves");
                // remove succeeds only while this batch is still pending, so each batch runs at
                // most once.
                if (animator.pendingMoves.remove(moves)) {
                    Iterator iterator = moves.iterator();

                    while (iterator.hasNext()) {
                        Object obj = iterator.next();
                        MoveAnimator.MoveInfo moveInfo = (MoveAnimator.MoveInfo) obj;
                        RecyclerView.ViewHolder viewHolder = moveInfo.holder;
                        int i = moveInfo.fromX;
                        int i2 = moveInfo.fromY;
                        int i3 = moveInfo.toX;
                        int i4 = moveInfo.toY;
                        View view = viewHolder.itemView;
                        Intrinsics.checkNotNullExpressionValue(view, "holder.itemView");
                        // Per-axis distance, e.g. from (10,40) to (10,90) gives 0 and 50, so only
                        // translationY is animated back to 0.
                        int i5 = i3 - i;
                        int i6 = i4 - i2;
                        if (i5 != 0) {
                            view.animate().translationX(0.0f);
                        }
                        if (i6 != 0) {
                            view.animate().translationY(0.0f);
                        }

                        // The holder is recorded before its animation starts.
                        animator.animatingHolders.add(viewHolder);
                        // View.animate() returns the same animator for a view, so the translation
                        // calls above and this duration and listener combine into one animation.
                        ViewPropertyAnimator animate = view.animate();
                        animate.setDuration(animator.moveDuration)
                                .setListener(new MoveListener(animator, viewHolder, i5,                                         view, i6,                                         animate)
                                ).start();
                    }

                    // The batch is emptied only after every move in it has started.
                    moves.clear();
                }
                return;
        }
    }
}
