/*
 * Shows a horizontal strip of seven edit actions (replace, horizontal and vertical flip, rotate
 * either way, zoom in and out) and applies the tapped one to the editor's current image item.
 * onCreate finds the host activity as the EditorView2 listener and fills items from the parallel
 * title and icon arrays. onViewCreated, which the fragment lifecycle runs after onCreate, binds
 * that list to an OperateAdapter and registers this fragment as its click listener. onOperateClick
 * reaches the activity's cropTool through the undo-stack controller and mirrors, rotates or
 * rescales it. With no cropTool, only a tap on replace has any effect.
 */
package editor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.edit.OperateData;
import app.editor.contract.EditorController;
import app.editor.contract.EditorView2;
import app.editor.item.BaseElement;
import app.editor.item.ImageItem2;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;
import crop.Mirror;
import editor.adapter.OperateAdapter;
import app.action.ActionLauncher;
import app.service.ServiceHandle;
import app.service.ServiceProvider;
import app.util.ArrayUtils;

import java.util.ArrayList;

public class FreeOperatingFragment extends Fragment implements OperateAdapter.OnOperateClickListener {
    public OperateAdapter adapter;
    /**
     * Set in onCreate only when the host activity implements EditorView2; while null, every tap is
     * ignored.
     */
    public EditorView2 listener;
    public RecyclerView operateList;
    public ArrayList<OperateData> items = new ArrayList<>();
    /**
     * Parallel to iconIds, and the index in both arrays is the position that onOperateClick
     * switches on, so reordering one array means changing the other and the switch as well.
     */
    public int[] titleIds = {R.string.editor_operate_replace, R.string.editor_operate_flip_horizontal, R.string.editor_operate_flip_vertical, R.string.editor_operate_rorate_smooth, R.string.editor_operate_rorate_inverse, R.string.editor_operate_zoom, R.string.editor_operate_zoom_out};
    public int[] iconIds = {R.mipmap.ic_single_replace, R.mipmap.ic_single_flip, R.mipmap.ic_single_up, R.mipmap.ic_single_rotate_2, R.mipmap.ic_single_rotate, R.mipmap.ic_single_zoom_in, R.mipmap.ic_single_zoom_out};

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.editor_fragment_free_operating, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.operateList = (RecyclerView) view.findViewById(R.id.editor_operate_listView);
        // items is already filled here because onCreate runs before onViewCreated, so the adapter
        // starts with all seven entries.
        this.adapter = new OperateAdapter(getActivity(), this.items);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        this.operateList.setLayoutManager(linearLayoutManager);
        this.operateList.setAdapter(this.adapter);
        // Without this assignment, taps in the list never reach onOperateClick.
        this.adapter.listener = this;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity context = getActivity();
        if (context instanceof EditorView2) {
            this.listener = (EditorView2) context;
        }
        // The loop is bounded by titleIds but also reads iconIds[i], so iconIds must be at least
        // as long as titleIds.
        for (int i = 0; i < this.titleIds.length; i++) {
            OperateData data = new OperateData();
            data.name = this.titleIds[i];
            data.icon = this.iconIds[i];
            // Only the two zoom entries, indexes 5 and 6, start with isSelect set.
            if (i == 5 || i == 6) {
                data.isSelect = true;
            } else {
                data.isSelect = false;
            }
            this.items.add(data);
        }
    }

    @Override // editor.adapter.OperateAdapter.OnOperateClickListener
    public final void onOperateClick(int position) {
        ImageItem2 item;
        EditorView2 editorView2 = this.listener;
        if (editorView2 != null) {
            // The controller is cast to PhotoEditorActivity.EditorState in every branch, so any
            // other EditorController implementation throws ClassCastException on the first tap.
            EditorController editState = editorView2.getUndoStack();
            if (editState != null) {
                // Replace: fires only when a cropTool exists and a service provider and handle are
                // available; the handle is cast to ActionLauncher and launched with the activity,
                // a null argument and 8.
                if (position == 0) {
                    PhotoEditorActivity.EditorState editorState = (PhotoEditorActivity.EditorState) editState;
                    if (editorState.activity.cropTool != null) {
                        ServiceProvider serviceProvider = ArrayUtils.getServiceProvider();
                        if (serviceProvider != null) {
                            ServiceHandle handle = serviceProvider.getHandle();
                            if (handle != null) {
                                PhotoEditorActivity photoEditorActivity = editorState.activity;
                                ((ActionLauncher) handle).launch(photoEditorActivity, null, 8);
                            }
                        }
                    }
                } else if (position == 1) {
                    // Horizontal flip toggles the horizontal part and keeps the vertical part:
                    // NONE becomes HORIZONTAL, HORIZONTAL becomes NONE, VERTICAL becomes BOTH, and
                    // BOTH becomes VERTICAL. A null mirror matches no branch and is left
                    // unchanged.
                    ImageItem2 item2 = ((PhotoEditorActivity.EditorState) editState).activity.cropTool;
                    if (item2 != null) {
                        Mirror mirror = item2.mirror;
                        if (mirror == Mirror.VERTICAL) {
                            item2.applyMirror(Mirror.BOTH);
                        } else if (mirror == Mirror.HORIZONTAL) {
                            item2.applyMirror(Mirror.NONE);
                        } else if (mirror == Mirror.BOTH) {
                            item2.applyMirror(Mirror.VERTICAL);
                        } else if (mirror == Mirror.NONE) {
                            item2.applyMirror(Mirror.HORIZONTAL);
                        }
                    }
                } else if (position == 2) {
                    // Vertical flip toggles the vertical part in the same way: NONE becomes
                    // VERTICAL, VERTICAL becomes NONE, HORIZONTAL becomes BOTH, and BOTH becomes
                    // HORIZONTAL.
                    ImageItem2 item3 = ((PhotoEditorActivity.EditorState) editState).activity.cropTool;
                    if (item3 != null) {
                        Mirror mirror = item3.mirror;
                        if (mirror == Mirror.HORIZONTAL) {
                            item3.applyMirror(Mirror.BOTH);
                        } else if (mirror == Mirror.VERTICAL) {
                            item3.applyMirror(Mirror.NONE);
                        } else if (mirror == Mirror.BOTH) {
                            item3.applyMirror(Mirror.HORIZONTAL);
                        } else if (mirror == Mirror.NONE) {
                            item3.applyMirror(Mirror.VERTICAL);
                        }
                    }
                } else if (position == 3) {
                    // The two rotate entries step by +5 and -5, and refresh follows each step so
                    // the change is redrawn.
                    BaseElement item4 = ((PhotoEditorActivity.EditorState) editState).activity.cropTool;
                    if (item4 != null) {
                        item4.rotateBy(5.0f);
                        item4.refresh();
                    }
                } else if (position == 4) {
                    BaseElement item5 = ((PhotoEditorActivity.EditorState) editState).activity.cropTool;
                    if (item5 != null) {
                        item5.rotateBy(-5.0f);
                        item5.refresh();
                    }
                } else if (position == 5) {
                    // scaleX and scaleY are reset to 1 before each applyScale call, so every tap
                    // applies the 1.02 factor from a unit per-axis scale rather than on top of the
                    // previous per-axis values.
                    BaseElement item6 = ((PhotoEditorActivity.EditorState) editState).activity.cropTool;
                    if (item6 != null) {
                        item6.scaleX = 1.0f;
                        item6.scaleY = 1.0f;
                        item6.applyScale(1.02f, 1.02f, false);
                        item6.refresh();
                        float scale = item6.scale;
                    }
                } else if (position == 6 && (item = ((PhotoEditorActivity.EditorState) editState).activity.cropTool) != null) {
                    item.scaleX = 1.0f;
                    item.scaleY = 1.0f;
                    item.applyScale(0.98f, 0.98f, false);
                    item.refresh();
                    float scale2 = item.scale;
                }
            }
        }
    }
}
