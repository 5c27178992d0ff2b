/*
 * Acts as a LiveData observer whose type picks the receiver. Type 0 pushes a layout page
 * collection, together with the activity's primary colour, into an editor fragment's layout
 * adapter. Any other value rebuilds a sticker view model's flat group list from the emitted
 * categories.
 */
package editor.ui;

import androidx.lifecycle.Observer;

import editor.adapter.CenterLayoutAdapter;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import app.editor.contract.EditorCallback;
import java.util.List;
import app.shape2.LayoutPageCollection;
import sticker.StickerCategory;
import app.sticker.viewmodel.StickerViewModel;

public final class EditorObserver implements Observer {
    public final int type;
    public final Object target;

    public EditorObserver(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onChanged(Object it) {
        switch (type) {
            case 0: {
                EditorMainFragment fragment = (EditorMainFragment) target;
                LayoutPageCollection pages = (LayoutPageCollection) it;
                if (pages != null) {
                    EditorCallback callback = fragment.editorCallback;
                    // Assumes the fragment's callback is the activity's EditorCallbackImpl; any
                    // other implementation makes this cast fail.
                    int themeColor = ((PhotoEditorActivity.EditorCallbackImpl) callback).activity.primaryColor;
                    CenterLayoutAdapter adapter = fragment.layoutAdapter;
                    // If the adapter does not exist yet, the emission is dropped and not stored
                    // for later.
                    if (adapter != null) {
                        adapter.layouts = pages;
                        adapter.themeColor = themeColor;
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
            }

            default: {
                StickerViewModel viewModel = (StickerViewModel) target;
                List list = (List) it;
                if (list != null) {
                    // The list is cleared first so each emission replaces its contents, while a
                    // null emission leaves the earlier groups in place.
                    viewModel.stickerGroups.clear();
                    for (int i = 0; i < list.size(); i++) {
                        viewModel.stickerGroups.addAll(((StickerCategory) list.get(i)).items);
                    }
                }
                return;
            }

        }
    }
}
