/*
 * Dispatches a click to one of four actions chosen by mode, and casts the target to the type that
 * mode expects. Mode 0 scrolls the fragment's list back to the top, jumping first when it is far
 * down. Mode 1 cancels an input dialog and mode 2 empties an input layout's text. Any other mode
 * calls setupContent on a promotion splash activity.
 */
package app.gallery.media;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.InputDialog;
import com.fenvaro.pinview.fragment.InputLayout;
import promotion.splash.PromotionSplashActivity;

public final class MultiClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public MultiClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }


    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                BaseMediaFragment fragment = (BaseMediaFragment) target;
                Context context = fragment.getContext();
                // This stays 0 when context, resources or metrics are missing. The jump threshold
                // below then becomes 0, so any positive scroll offset passes it and the jump is to
                // offset 0.
                int screenHeight = 0;
                if (context != null) {
                    Resources resources = context.getResources();
                    if (resources != null) {
                        DisplayMetrics d = resources.getDisplayMetrics();
                        if (d != null) {
                            screenHeight = d.heightPixels;
                        }
                    }
                }
                int height = screenHeight;
                LinearLayoutManager linearManager = fragment.getLayoutManager();
                int lastVisibleItemPosition = 0;
                if (linearManager != null) {
                    // Despite the name, this is the first completely visible position, and it is
                    // -1 when no item is fully visible.
                    lastVisibleItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();
                }

                GridLayoutManager gridManager = fragment.getLayoutManager();
                int spanCount = 0;
                if (gridManager != null) {
                    spanCount = gridManager.getSpanCount();
                }

                // 列表滚得较远时先跳到接近顶部，再平滑滚动到顶部
                int RANGE_ITEM = 10;
                // For example, with 3 columns a jump is considered only once that position is past
                // 30. With no grid manager, spanCount is 0 and any position above 0 qualifies.
                if (lastVisibleItemPosition > RANGE_ITEM * spanCount) {
                    RecyclerView list = fragment.getRecyclerView();
                    int verticalScrollOffset = 0;
                    if (list != null) {
                        verticalScrollOffset = list.computeVerticalScrollOffset();
                    }

                    int thresholdHeight = 2;
                    // For example, on a 2000-pixel-high screen only an offset above 4000 pixels
                    // triggers the jump.
                    if (verticalScrollOffset > height * thresholdHeight) {
                        LinearLayoutManager manager = fragment.getLayoutManager();
                        if (manager != null) {
                            // This places item 0 two screen heights above the top, so the smooth
                            // scroll below only animates that short distance instead of the whole
                            // list.
                            manager.scrollToPositionWithOffset(0, -height * thresholdHeight);
                        }
                    }
                }

                RecyclerView recycler = fragment.getRecyclerView();
                if (recycler != null) {
                    // This runs whether or not the jump happened, so the final stretch to the top
                    // is animated.
                    recycler.smoothScrollToPosition(0);
                }
                break;
            }
            case 1: {
                InputDialog dialog = (InputDialog) target;
                final int initialValue = InputDialog.INITIAL_VALUE;
                dialog.cancel();
                break;
            }
            case 2: {
                InputLayout inputLayout = (InputLayout) target;
                inputLayout.editText.setText("");
                break;
            }
            default: {
                PromotionSplashActivity activity = (PromotionSplashActivity) target;
                int flag = PromotionSplashActivity.FLAG_NONE;
                activity.setupContent();
                break;
            }
        }
    }
}
