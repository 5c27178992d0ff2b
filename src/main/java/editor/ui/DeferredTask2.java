/*
 * Runs one of two deferred jobs chosen by type. Type 0 saves a mosaic entity through a fragment's
 * repository, and any other value starts the add animations of one pending batch held by a
 * ListItemAnimator. The casts of target and payload depend on type, so callers must pair them to
 * match.
 */
package editor.ui;

import androidx.recyclerview.widget.RecyclerView;

import animator.AnimatedHolder;
import animator.ListItemAnimator;
import app.database.dao.StickerRepository;
import app.database.dao.MaterialDaoImpl;
import app.database.entity.FrameLayout2;
import java.util.ArrayList;

public final class DeferredTask2 implements Runnable {
    public final int type;
    public final Object target;
    public final Object o;

    public DeferredTask2(Object target,Object o,int type) {
        this.type = type;
        this.target = target;
        this.o = o;
    }

    @Override
    public final void run() {
        switch (type){
            case 0 : {
                MosaicFragment fragment = (MosaicFragment) target;
                FrameLayout2 mosaic = (FrameLayout2) o;
                StickerRepository dao = fragment.materialDao;
                // With no repository the update is skipped, not kept for later.
                if (dao != null) {
                    ((MaterialDaoImpl) dao).updateMosaicSticker(mosaic);
                }
                return;
            }
            default : {
                ListItemAnimator animator = (ListItemAnimator) target;
                ArrayList additions = (ArrayList) o;
                // Only a batch still in the pending list is animated. If it is no longer there,
                // remove returns false and nothing is started.
                if (animator.additionsList.remove(additions)) {
                    for (RecyclerView.ViewHolder holder : (ArrayList<RecyclerView.ViewHolder>) additions) {
                        if (holder instanceof AnimatedHolder) {
                            ((AnimatedHolder) holder).animateAdd();
                        } else {
                            animator.startAddAnimation(holder);
                        }
                        // Each started holder is tracked in addAnimations before the batch list is
                        // emptied below.
                        animator.addAnimations.add(holder);
                    }
                    additions.clear();
                }
                return;
            }
        }
    }
}
