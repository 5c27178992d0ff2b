/*
 * Shows a horizontal menu of eight single-image operations and applies the tapped one to the
 * editor's selected collage cell. onCreate builds the menu entries from two parallel arrays and
 * keeps the host activity if it implements EditorView2. onViewCreated attaches the adapter and
 * registers this fragment as its click listener. onOperateClick then maps the tapped position,
 * whose order follows the arrays, to replace, swap, the two flips, 5 degree rotation or 0.05 zoom.
 * Every operation works through PhotoEditorActivity state, so the frame panel must be a
 * PhotoEditorActivity.PhotoEditorActions.
 */
package editor.ui;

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
import app.editor.contract.EditorActions;
import app.editor.contract.EditorView2;
import app.editor.item.CollageCell;
import app.editor.layer.CollageLayer;
import app.action.ActionLauncher;
import app.util.ArrayUtils;
import app.service.ServiceHandle;
import app.service.ServiceProvider;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;
import crop.Mirror;
import editor.adapter.OperateAdapter;

import java.util.ArrayList;

/**
 * 单图片编辑操作菜单，包括：替换、换位、左右翻转、上下翻转、旋转、缩放
 * Operation menu for a single image: replace, swap, flip, rotate and zoom.
 */
public class OperateFragment extends Fragment implements OperateAdapter.OnOperateClickListener  {

    /**
     * Set in onCreate only when the activity implements EditorView2; while it is null, every click
     * is ignored.
     */
    public EditorView2 editorHost;
    public RecyclerView operateList;
    public ArrayList operateItems = new ArrayList<>();
    public OperateAdapter operateAdapter;

    /**
     * Labels and icons are parallel arrays read by the same index in onCreate, so both must keep
     * the same length and order. That index is also the position onOperateClick acts on.
     */
    public int[] operateLabels = {
            R.string.editor_operate_replace, R.string.editor_operate_swap,
            R.string.editor_operate_flip_horizontal, R.string.editor_operate_flip_vertical,
            R.string.editor_operate_rorate_smooth, R.string.editor_operate_rorate_inverse,
            R.string.editor_operate_zoom, R.string.editor_operate_zoom_out};
    public int[] operateIcons = {
            R.mipmap.ic_single_replace, R.mipmap.ic_single_swap,
            R.mipmap.ic_single_flip, R.mipmap.ic_single_up,
            R.mipmap.ic_single_rotate_2, R.mipmap.ic_single_rotate,
            R.mipmap.ic_single_zoom_in, R.mipmap.ic_single_zoom_out};

    /**
     * While true, onOperateClick returns at once for every position.
     */
    public boolean locked = false;

    @Override
    public final void onOperateClick(int position) {
        if (locked) {
            return;
        }
        if (editorHost == null) {
            return;
        }
        EditorActions actions = editorHost.getFramePanel();
        if (actions == null) {
            return;
        }
        // 图片替换 Replace the image.
        if (position == 0) {
            PhotoEditorActivity.PhotoEditorActions listener = (PhotoEditorActivity.PhotoEditorActions) actions;
            // The flag is set before the launcher is looked up, so it stays true even when no
            // provider or handle exists and nothing is launched.
            listener.activity.isPickingImage = true;
            ServiceProvider provider = ArrayUtils.getServiceProvider();
            if (provider != null) {
                ServiceHandle handle = provider.getHandle();
                if (handle != null) {
                    PhotoEditorActivity activity = listener.activity;
                    ((ActionLauncher) handle).launch(activity, null, 4);
                }
            }

            // 换位 Swap the item with others.
        } else if (position == 1) {
            PhotoEditorActivity activity = ((PhotoEditorActivity.PhotoEditorActions) actions).activity;
            // Swap needs a selected cell: it recolours that cell's border and puts the collage
            // layer into swap mode, if a layer exists.
            if (activity.selectedCell != null) {
                int color = activity.getResources().getColor(R.color.editor_color_bolder_swap);
                activity.selectedCell.setBorderColor(color);
                CollageLayer layer = activity.collageLayer;
                if (layer != null) {
                    layer.swapMode = true;
                }
            }

            // 水平翻转 Flip the item horizontally.
        } else if (position == 2) {
            PhotoEditorActivity activity = ((PhotoEditorActivity.PhotoEditorActions) actions).activity;
            CollageCell cell = activity.selectedCell;
            if (cell != null) {
                Mirror mirror = cell.mirror;
                // Toggles only the horizontal part of the mirror state, so VERTICAL becomes BOTH
                // and BOTH becomes VERTICAL. The new state goes through the collage layer, which
                // is not null-checked here. A null mirror matches no branch and leaves the cell
                // unchanged.
                if (mirror == Mirror.VERTICAL) {
                    activity.collageLayer.setMirror(Mirror.BOTH);
                } else if (mirror == Mirror.HORIZONTAL) {
                    activity.collageLayer.setMirror(Mirror.NONE);
                } else if (mirror == Mirror.BOTH) {
                    activity.collageLayer.setMirror(Mirror.VERTICAL);
                } else if (mirror == Mirror.NONE) {
                    activity.collageLayer.setMirror(Mirror.HORIZONTAL);
                }
            }

            // 垂直翻转。 Flip the item vertically.
        } else if (position == 3) {
            PhotoEditorActivity activity = ((PhotoEditorActivity.PhotoEditorActions) actions).activity;
            CollageCell cell = activity.selectedCell;
            if (cell != null) {
                Mirror mirror = cell.mirror;
                // Same toggle on the vertical part: HORIZONTAL becomes BOTH and NONE becomes
                // VERTICAL.
                if (mirror == Mirror.HORIZONTAL) {
                    activity.collageLayer.setMirror(Mirror.BOTH);
                } else if (mirror == Mirror.VERTICAL) {
                    activity.collageLayer.setMirror(Mirror.NONE);
                } else if (mirror == Mirror.BOTH) {
                    activity.collageLayer.setMirror(Mirror.HORIZONTAL);
                } else if (mirror == Mirror.NONE) {
                    activity.collageLayer.setMirror(Mirror.VERTICAL);
                }
            }

            // 旋转 Rotate by +5 degrees.
        } else if (position == 4) {
            PhotoEditorActivity activity = ((PhotoEditorActivity.PhotoEditorActions) actions).activity;
            CollageCell cell = activity.selectedCell;
            if (cell != null) {
                float rotation = cell.rotation;
                // The division is nonzero for a nonzero rotation, so a rotated cell starts from
                // its own angle: rotation 12 gives cropScale 12 and a new angle of 17. At rotation
                // 0 the activity-wide cropScale is kept, so a previous value of 30 gives 35.
                if (rotation / 5.0f != 0.0f) {
                    activity.cropScale = rotation;
                }
                // The compound assignment stores the new angle back in cropScale before it is
                // applied, so the next tap continues from it.
                cell.setRotateAngle(activity.cropScale += 5.0f);
                activity.selectedCell.refresh();
            }

            // 旋转 Rotate by -5 degrees.
        } else if (position == 5) {
            PhotoEditorActivity activity = ((PhotoEditorActivity.PhotoEditorActions) actions).activity;
            CollageCell cell = activity.selectedCell;
            if (cell != null) {
                float rotation = cell.rotation;
                // The starting angle is chosen the same way as when rotating forward; rotation 12
                // gives a new angle of 7.
                if (rotation / 5.0f != 0.0f) {
                    activity.cropScale = rotation;
                }
                cell.setRotateAngle(activity.cropScale -= 5.0f);
                activity.selectedCell.refresh();
            }

            // 放大 Zoom in by 0.05, up to 3.0.
        } else if (position == 6) {
            float scale = 0.0f;
            CollageCell cell = ((PhotoEditorActivity.PhotoEditorActions) actions).activity.selectedCell;
            if (cell != null) {
                // Both axes grow by 0.05 and are stored at once. The clamp and redraw run only
                // when both are at least 0.5, so a cell below that keeps the raised values without
                // a matrix update. Example: scaleX 2.98 becomes 3.03, is clamped to 3.0 and
                // triggers the maximum toast.
                float scaleX = cell.scaleX + 0.05f;
                cell.scaleX = scaleX;
                float scaleY = cell.scaleY + 0.05f;
                cell.scaleY = scaleY;
                if (scaleX >= 0.5f && scaleY >= 0.5f) {
                    if (scaleX >= 3.0f) {
                        cell.scaleX = 3.0f;
                    }
                    if (scaleY >= 3.0f) {
                        cell.scaleY = 3.0f;
                    }
                    cell.updateMatrix();
                    cell.refresh();
                }
                // Only scaleX decides the toast; with no selected cell the scale stays 0.0, which
                // falls in the minimum-zoom case.
                scale = cell.scaleX;
            }
            showZoomLimitToast(scale);

            // 缩小 Zoom out by 0.05, down to 0.5.
        } else if (position == 7) {
            float scale = 0.0f;
            CollageCell cell = ((PhotoEditorActivity.PhotoEditorActions) actions).activity.selectedCell;
            if (cell != null) {
                // Works like zoom in, with a floor of 0.5 and the guard at 3.0: scaleX 0.52
                // becomes 0.47, is clamped to 0.5 and triggers the minimum toast.
                float scaleX = cell.scaleX - 0.05f;
                cell.scaleX = scaleX;
                float scaleY = cell.scaleY - 0.05f;
                cell.scaleY = scaleY;
                if (scaleX <= 3.0f && scaleY <= 3.0f) {
                    if (scaleX <= 0.5f) {
                        cell.scaleX = 0.5f;
                    }
                    if (scaleY <= 0.5f) {
                        cell.scaleY = 0.5f;
                    }
                    cell.updateMatrix();
                    cell.refresh();
                }
                scale = cell.scaleX;
            }
            showZoomLimitToast(scale);
        }
    }

    /**
     * Shows the maximum-zoom message at 3.0 or more and the minimum one at 0.5 or less; scales
     * strictly between show nothing.
     */
    public final void showZoomLimitToast(float scale) {
        if (scale >= 3.0f) {
            Toast.makeText(getActivity(), R.string.editor_operate_zoom_in_max,Toast.LENGTH_SHORT)
                    .show();

        } else if (scale <= 0.5f) {
            Toast.makeText(getActivity(), R.string.editor_operate_zoom_out_min,Toast.LENGTH_SHORT)
                    .show();

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorView2) {
            this.editorHost = (EditorView2) activity;
        }

        for (int i = 0; i < this.operateLabels.length; ++i) {
            OperateData operateData = new OperateData();
            operateData.name = this.operateLabels[i];
            operateData.icon = this.operateIcons[i];
            // Only the two zoom entries, positions 6 and 7, start with isSelect true.
            if (i == 6 || i == 7) {
                operateData.isSelect = true;
            } else {
                operateData.isSelect = false;
            }

            this.operateItems.add(operateData);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_operating, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.operateList = (RecyclerView) view.findViewById(R.id.editor_operate_listView);
        this.operateAdapter = new OperateAdapter(getActivity(), this.operateItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        this.operateList.setLayoutManager(layoutManager);
        this.operateList.setAdapter(this.operateAdapter);
        // Makes this fragment the adapter's click listener; onOperateClick reads the position it
        // receives by the array order above.
        this.operateAdapter.listener = this;
    }

}
