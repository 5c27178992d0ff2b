/*
 * Shows a horizontal strip of edit actions for the splice editor and applies the tapped one to the
 * activity's bottomTool shape. The strip lists replace, swap, both flips, both rotations, zoom in
 * and zoom out, but drops swap when the "layoutSize" argument is 1. onCreate builds items,
 * onViewCreated binds them to an OperateAdapter, and onOperateClick maps each tap back to an index
 * into the full title array. Zoom steps are clamped to the range 0.5 to 3.0, and
 * showZoomLimitToast reports when a step has reached either limit.
 */
package editor.ui;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.edit.OperateData;
import app.editor.contract.EditorView2;
import app.editor.contract.SplicePanel;
import app.editor.item.ShapeEditor;
import app.editor.layer.EditorHost;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;
import crop.Mirror;
import editor.adapter.OperateAdapter;
import app.action.ActionLauncher;
import app.service.ServiceHandle;
import app.service.ServiceProvider;
import app.util.ArrayUtils;

import java.util.ArrayList;

public class OperatingFragment extends Fragment implements OperateAdapter.OnOperateClickListener {
    public OperateAdapter adapter;
    public EditorView2 listener;
    public RecyclerView operateList;
    public ArrayList<OperateData> items = new ArrayList<>();
    /**
     * The indexes here, 0 to 7, are the positions onOperateClick switches on after remapping, and
     * iconIds must follow the same order.
     */
    public int[] titleIds = {R.string.editor_operate_replace, R.string.editor_operate_swap, R.string.editor_operate_flip_horizontal, R.string.editor_operate_flip_vertical, R.string.editor_operate_rorate_smooth, R.string.editor_operate_rorate_inverse, R.string.editor_operate_zoom, R.string.editor_operate_zoom_out};
    public int[] iconIds = {R.mipmap.ic_single_replace, R.mipmap.ic_single_swap, R.mipmap.ic_single_flip, R.mipmap.ic_single_up, R.mipmap.ic_single_rotate_2, R.mipmap.ic_single_rotate, R.mipmap.ic_single_zoom_in, R.mipmap.ic_single_zoom_out};
    /**
     * Read from the arguments in onCreate and left at 0 when the arguments are absent; a value of
     * 1 hides the swap entry, index 1.
     */
    public int layoutSize = 0;
    /**
     * While true, onOperateClick returns without doing anything.
     */
    public boolean locked = false;

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_operating, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.operateList = (RecyclerView) view.findViewById(R.id.editor_operate_listView);
        this.adapter = new OperateAdapter(getActivity(), this.items);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        this.operateList.setLayoutManager(linearLayoutManager);
        this.operateList.setAdapter(this.adapter);
        this.adapter.listener = this;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity context = getActivity();
        if (context instanceof EditorView2) {
            this.listener = (EditorView2) context;
        }
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            // getInt returns 0 when the key is missing, so a bundle without "layoutSize" keeps the
            // full list.
            this.layoutSize = arguments.getInt("layoutSize");
        }
        for (int i = 0; i < this.titleIds.length; i++) {
            OperateData data = new OperateData();
            data.name = this.titleIds[i];
            data.icon = this.iconIds[i];
            // Only the two zoom entries, indexes 6 and 7, start with isSelect set.
            if (i == 6 || i == 7) {
                data.isSelect = true;
            } else {
                data.isSelect = false;
            }
            // The entry is still built when it is skipped, so the loop index stays tied to
            // titleIds. With layoutSize 1, items holds seven entries, and list position 1 is flip
            // horizontal.
            if (this.layoutSize != 1 || i != 1) {
                this.items.add(data);
            }
        }
    }

    @Override // editor.adapter.OperateAdapter.OnOperateClickListener
    public final void onOperateClick(int position) {
        if (!this.locked) {
            // the swap entry is left out when layoutSize is 1, so later positions shift by one
            if (this.layoutSize == 1 && position >= 1) {
                position++;
            }
            EditorView2 editorView2 = this.listener;
            if (editorView2 != null) {
                // Each branch casts the panel to PhotoEditorActivity.SpliceState, so any other
                // SplicePanel implementation throws ClassCastException.
                SplicePanel spliceState = editorView2.getSplicePanel();
                if (spliceState != null) {
                    if (position == 0) {
                        PhotoEditorActivity.SpliceState spliceState2 = (PhotoEditorActivity.SpliceState) spliceState;
                        // isPickingImage is set before the provider and handle are checked, so it
                        // is true even when no launch happens. The launch passes the activity, a
                        // null argument and 10.
                        spliceState2.activity.isPickingImage = true;
                        ServiceProvider serviceProvider = ArrayUtils.getServiceProvider();
                        if (serviceProvider != null) {
                            ServiceHandle handle = serviceProvider.getHandle();
                            if (handle != null) {
                                PhotoEditorActivity photoEditorActivity = spliceState2.activity;
                                ((ActionLauncher) handle).launch(photoEditorActivity, null, 10);
                            }
                        }
                    } else if (position == 1) {
                        PhotoEditorActivity activity = ((PhotoEditorActivity.SpliceState) spliceState).activity;
                        if (activity.bottomTool != null) {
                            // Swap only changes the shape's stroke color and marks
                            // filterController for refresh, when a filterController exists; it
                            // does not exchange anything itself.
                            int strokeColor = activity.getResources().getColor(R.color.editor_color_bolder_swap);
                            activity.bottomTool.setStrokeColor(strokeColor);
                            EditorHost editorHost = activity.filterController;
                            if (editorHost != null) {
                                editorHost.needsRefresh = true;
                            }
                        }
                    } else if (position == 2) {
                        PhotoEditorActivity activity2 = ((PhotoEditorActivity.SpliceState) spliceState).activity;
                        // The current mirror is read from bottomTool but the new one is written
                        // through filterController. The table is the same horizontal toggle as in
                        // the free editor, for example VERTICAL becomes BOTH. With no bottomTool
                        // the mode is null and nothing changes.
                        Mirror mirrorMode = activity2.bottomTool != null ? activity2.bottomTool.mirror : null;
                        if (mirrorMode == Mirror.VERTICAL) {
                            activity2.filterController.setMirror(Mirror.BOTH);
                        } else if (mirrorMode == Mirror.HORIZONTAL) {
                            activity2.filterController.setMirror(Mirror.NONE);
                        } else if (mirrorMode == Mirror.BOTH) {
                            activity2.filterController.setMirror(Mirror.VERTICAL);
                        } else if (mirrorMode == Mirror.NONE) {
                            activity2.filterController.setMirror(Mirror.HORIZONTAL);
                        }
                    } else if (position == 3) {
                        PhotoEditorActivity activity3 = ((PhotoEditorActivity.SpliceState) spliceState).activity;
                        // Vertical toggle: for example, HORIZONTAL becomes BOTH and NONE becomes
                        // VERTICAL.
                        Mirror mirrorMode = activity3.bottomTool != null ? activity3.bottomTool.mirror : null;
                        if (mirrorMode == Mirror.HORIZONTAL) {
                            activity3.filterController.setMirror(Mirror.BOTH);
                        } else if (mirrorMode == Mirror.VERTICAL) {
                            activity3.filterController.setMirror(Mirror.NONE);
                        } else if (mirrorMode == Mirror.BOTH) {
                            activity3.filterController.setMirror(Mirror.HORIZONTAL);
                        } else if (mirrorMode == Mirror.NONE) {
                            activity3.filterController.setMirror(Mirror.VERTICAL);
                        }
                    } else {
                        // Stays 0 unless a zoom branch finds a shape; only the zoom branches pass
                        // it to showZoomLimitToast.
                        float scaleValue = 0.0f;
                        if (position == 4) {
                            PhotoEditorActivity.SpliceState spliceState3 = (PhotoEditorActivity.SpliceState) spliceState;
                            PhotoEditorActivity activity4 = spliceState3.activity;
                            ShapeEditor shape = activity4.bottomTool;
                            if (shape != null) {
                                // Any nonzero degree overwrites cropScale before the step; at
                                // degree 0 the stored cropScale is kept. For example, degree 10
                                // gives cropScale 10, then 15, and setDegree(15). With degree 0
                                // and cropScale 20, the result is 25.
                                if (shape.degree / 5.0f != 0.0f) {
                                    activity4.cropScale = shape.degree;
                                }
                                activity4.cropScale += 5.0f;
                                shape.setDegree(activity4.cropScale);
                                spliceState3.activity.bottomTool.invalidate();
                            }
                        } else if (position == 5) {
                            PhotoEditorActivity.SpliceState spliceState4 = (PhotoEditorActivity.SpliceState) spliceState;
                            PhotoEditorActivity activity5 = spliceState4.activity;
                            ShapeEditor shape2 = activity5.bottomTool;
                            if (shape2 != null) {
                                if (shape2.degree / 5.0f != 0.0f) {
                                    activity5.cropScale = shape2.degree;
                                }
                                // Same resync as the rotation above, but stepping down: degree 5
                                // gives cropScale 0 and setDegree(0), and the next tap keeps
                                // cropScale 0 and goes to -5.
                                activity5.cropScale -= 5.0f;
                                shape2.setDegree(activity5.cropScale);
                                spliceState4.activity.bottomTool.invalidate();
                            }
                        } else if (position == 6) {
                            ShapeEditor shape3 = ((PhotoEditorActivity.SpliceState) spliceState).activity.bottomTool;
                            if (shape3 != null) {
                                shape3.scaleX += 0.05f;
                                shape3.scaleY += 0.05f;
                                // If either axis is below 0.5, the +0.05 step is kept but neither
                                // clamped nor applied to the matrix. Otherwise both axes are
                                // capped at 3.0: for example, 2.98 becomes 3.03, is capped to 3.0,
                                // and the max toast shows.
                                if (!(shape3.scaleX < 0.5f || shape3.scaleY < 0.5f)) {
                                    if (shape3.scaleX >= 3.0f) {
                                        shape3.scaleX = 3.0f;
                                    }
                                    if (shape3.scaleY >= 3.0f) {
                                        shape3.scaleY = 3.0f;
                                    }
                                    shape3.updateMatrix(true);
                                    shape3.invalidate();
                                }
                                scaleValue = shape3.scaleX;
                            }
                            showZoomLimitToast(scaleValue);
                        } else if (position == 7) {
                            ShapeEditor shape4 = ((PhotoEditorActivity.SpliceState) spliceState).activity.bottomTool;
                            if (shape4 != null) {
                                // Zoom out: for example, 0.52 becomes 0.47, is raised to 0.5, and
                                // the min toast shows. If either axis is above 3.0, the step is
                                // kept but not clamped or applied.
                                shape4.scaleX -= 0.05f;
                                shape4.scaleY -= 0.05f;
                                if (!(shape4.scaleX > 3.0f || shape4.scaleY > 3.0f)) {
                                    if (shape4.scaleX <= 0.5f) {
                                        shape4.scaleX = 0.5f;
                                    }
                                    if (shape4.scaleY <= 0.5f) {
                                        shape4.scaleY = 0.5f;
                                    }
                                    shape4.updateMatrix(true);
                                    shape4.invalidate();
                                }
                                // Only scaleX decides which toast shows, even though both axes
                                // were adjusted.
                                scaleValue = shape4.scaleX;
                            }
                            showZoomLimitToast(scaleValue);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the max toast at or above 3.0 and the min toast at or below 0.5; any value in between
     * shows nothing.
     */
    public final void showZoomLimitToast(float scaleValue) {
        if (scaleValue >= 3.0f) {
            Toast.makeText(getActivity(), R.string.editor_operate_zoom_in_max, Toast.LENGTH_SHORT).show();
        } else if (scaleValue <= 0.5f) {
            Toast.makeText(getActivity(), R.string.editor_operate_zoom_out_min, Toast.LENGTH_SHORT).show();
        }
    }
}
