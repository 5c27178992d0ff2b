/*
 * Handles a click in one of three ways, picked by the kind code. Kind 0 flips the favourite state
 * of a detail bottom bar and reports it to the bar's callback. Kind 1 cancels a confirm dialog.
 * Any other kind starts showing a search view. That case first checks the view's transition state,
 * so clicks while the view is already shown or opening do nothing. It then sets the new state and
 * hands follow-up work to runnables posted on a view's message queue.
 */
package app.gallery.listeners;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.r0_2;

import app.callback.DetailControlCallback;
import app.dialog2.ConfirmDialog;
import com.airbnb.lottie.l0_2;
import com.fenvaro.photos.gallery.common.lib.widget.GalleryDetailBottomControlBar;
import com.google.android.material.internal.t_2;
import com.google.android.material.search.SearchView;
import com.google.android.material.search.m_2;

public final class DispatchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                GalleryDetailBottomControlBar bar = (GalleryDetailBottomControlBar) target;
                // The flag is flipped before the callback runs, so onFavoriteClick receives the
                // new state, not the old one.
                bar.setMFavorited(!bar.mFavorited);
                DetailControlCallback callback = bar.getMCallback();
                if (callback != null) {
                    callback.onFavoriteClick(bar.mFavorited);
                }
                break;
            }
            case 1: {
                Dialog dialog = (ConfirmDialog) target;
                // cancel rather than dismiss, so any cancel listener on the dialog also runs.
                dialog.cancel();
                break;
            }
            default: {
                // Shows the search view unless it is already shown or showing.
                SearchView searchView = (SearchView) target;
                if (!searchView.H.equals(SearchView.TransitionState.SHOWN)) {
                    SearchView.TransitionState state = searchView.H;
                    SearchView.TransitionState showing = SearchView.TransitionState.SHOWING;
                    if (!state.equals(showing)) {
                        m_2 helper = searchView.x;
                        // When m is non-null, the menu and text are taken from it; when it is
                        // null, only the optional delayed call and the posted runnable run.
                        if (helper.m != null) {
                            if (helper.a.c()) {
                                helper.a.d();
                            }
                            // The state becomes SHOWING at once, so a second click during the
                            // transition hits the early exit above.
                            helper.a.setTransitionState(showing);
                            Menu menu = helper.g.getMenu();
                            // getMenu can return null, so the menu is cleared only when it exists.
                            if (menu != null) {
                                menu.clear();
                            }
                            // A menu id of -1 means no menu is set. The menu is inflated only when
                            // there is an id and a.D is true; otherwise g is set to GONE.
                            if (helper.m.getMenuResId() != -1 && helper.a.D) {
                                helper.g.o(helper.m.getMenuResId());
                                ViewGroup menuView = t_2.a(helper.g);
                                if (menuView != null) {
                                    // Every child of the inflated menu view is made non-clickable
                                    // and non-focusable, so the items show but take no input or
                                    // focus.
                                    for (int i = 0; i < menuView.getChildCount(); i++) {
                                        View child = menuView.getChildAt(i);
                                        child.setClickable(false);
                                        child.setFocusable(false);
                                        child.setFocusableInTouchMode(false);
                                    }
                                }
                                helper.g.setVisibility(View.VISIBLE);
                            } else {
                                helper.g.setVisibility(View.GONE);
                            }
                            helper.i.setText(helper.m.getText());
                            EditText editText = helper.i;
                            // Putting the selection at the text length moves the cursor to the end
                            // of the copied text, or to 0 for empty text.
                            editText.setSelection(editText.getText().length());
                            // c is hidden now, and the rest of the work runs from a runnable
                            // posted to c's queue, which runs after this click handler returns.
                            helper.c.setVisibility(View.INVISIBLE);
                            helper.c.post(new r0_2(helper, 4));
                        } else {
                            if (helper.a.c()) {
                                View searchRoot = helper.a;
                                // The 150 ms delayed call is posted only when a.c() is true.
                                searchRoot.postDelayed(new androidx.activity.j_2(searchRoot, 9), 150L);
                            }
                            helper.c.setVisibility(View.INVISIBLE);
                            helper.c.post(new l0_2(helper, 6));
                        }
                        // Runs on both paths once the show has started.
                        searchView.setModalForAccessibility(true);
                    }
                }
                break;
            }
        }
    }

    public DispatchClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
