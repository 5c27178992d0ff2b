/*
 * Shows a horizontal row of photo operations and applies the tapped one to the editor activity's
 * current mask item. onCreate builds the rows from two parallel arrays of label and icon
 * resources, leaving rows out according to the layout size and the template flag. onOperateClick
 * maps a tapped position back to its index in those arrays before acting. When the host activity
 * implements EditorView2, it supplies the text panel callback, which is cast to
 * PhotoEditorActivity.OperateHandler to reach the activity's mask item, doodle controller and
 * stored rotation. Zoom steps are clamped to 0.5 to 3.0, and a toast appears at either limit.
 */
package editor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

import app.edit.OperateData;
import app.editor.contract.EditorView2;
import app.editor.contract.OperateCallback;
import app.editor.item.CanvasView;
import app.util.ArrayUtils;
import crop.Mirror;
import editor.adapter.OperateAdapter;
import app.action.ActionLauncher;
import app.service.ServiceHandle;
import app.service.ServiceProvider;

import java.util.ArrayList;

public class OperateFragment2 extends Fragment implements OperateAdapter.OnOperateClickListener {
    /**
     * Null when the activity does not implement EditorView2; taps then do nothing.
     */
    public EditorView2 hostCallback;
    public RecyclerView operateList;
    public OperateAdapter operateAdapter;
    public ArrayList<OperateData> items = new ArrayList<>();
    /**
     * Index i here pairs with index i of iconResIds, and that index is also the operation number
     * in onOperateClick: 0 is replace, 7 is zoom out.
     */
    public int[] labelResIds = new int[]{
            R.string.editor_operate_replace, R.string.editor_operate_swap, R.string.editor_operate_flip_horizontal, R.string.editor_operate_flip_vertical,
            R.string.editor_operate_rorate_smooth, R.string.editor_operate_rorate_inverse, R.string.editor_operate_zoom, R.string.editor_operate_zoom_out
    };
    public int[] iconResIds = new int[]{
            R.mipmap.ic_single_replace, R.mipmap.ic_single_swap, R.mipmap.ic_single_flip, R.mipmap.ic_single_up,
            R.mipmap.ic_single_rotate_2, R.mipmap.ic_single_rotate, R.mipmap.ic_single_zoom_in, R.mipmap.ic_single_zoom_out
    };
    /**
     * Number of pictures in the layout; 1 removes the swap row and shifts tapped positions.
     */
    public int layoutSize = 0;
    /**
     * Without templates only the first four operations are listed; while locked is true every tap
     * is ignored.
     */
    public boolean useTemplates = false, locked = false;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorView2) {
            hostCallback = (EditorView2) activity;
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both default to 0 and false when the keys are absent.
            layoutSize = bundle.getInt("layoutSize");
            useTemplates = bundle.getBoolean("isUseTemplates");
        }
        for (int i = 0; i < labelResIds.length; i++) {
            OperateData data = new OperateData();
            data.name = labelResIds[i];
            data.icon = iconResIds[i];
            // Only the two zoom rows start selected.
            if (i == 6 || i == 7) data.isSelect = true;
            else data.isSelect = false;
            // With one picture there is nothing to swap with: the swap row is left out.
            if (layoutSize == 1 && i == 1) continue;
            // For example, layoutSize 1 without templates lists replace, flip horizontal and flip
            // vertical; layoutSize 2 with templates lists all eight.
            if (!useTemplates) {
                if (i <= 3) {
                    items.add(data);
                }
            } else items.add(data);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_fragment_operating, container, false);
        return view;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        operateList = view.findViewById(R.id.editor_operate_listView);
        // Uses the items built in onCreate; the listener is attached once the adapter exists.
        operateAdapter = new OperateAdapter(getActivity(), items);
        operateList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        operateList.setAdapter(operateAdapter);
        operateAdapter.listener = this;
    }

    /**
     * Runs the operation for a tapped row on the activity's currentMaskItem, reached through the
     * host's text panel cast to OperateHandler; without a host or panel nothing happens.
     */
    @Override
    public final void onOperateClick(int position) {
        if (locked) return;
        // When layoutSize is 1 the swap row is not listed, so positions from 1 upward are shifted
        // by one: a tap at 1 runs the horizontal flip.
        if (layoutSize == 1 && position >= 1) position = position + 1;
        if (hostCallback != null) {
            OperateCallback callback = hostCallback.getTextPanel();
            if (callback != null) {
                if (position == 0) {
                    // 替换图片
                    PhotoEditorActivity.OperateHandler operateHandler = (PhotoEditorActivity.OperateHandler) callback;
                    // The picking flag is set even when no service handle exists; the handle, when
                    // present, is cast to ActionLauncher and launched with request code 11.
                    operateHandler.activity.isPickingImage = true;
                    ServiceProvider serviceProvider = ArrayUtils.getServiceProvider();
                    if (serviceProvider != null) {
                        ServiceHandle serviceHandle = serviceProvider.getHandle();
                        if (serviceHandle != null) {
                            PhotoEditorActivity activity = operateHandler.activity;
                            final ActionLauncher actionLauncher = (ActionLauncher) serviceHandle;
                            actionLauncher.launch(activity, null, 11);
                        }
                    }
                } else if (position == 1) {
                    // 交换图片
                    PhotoEditorActivity activity = ((PhotoEditorActivity.OperateHandler) callback).activity;
                    // Swap only prepares: the current item gets the swap border color and the
                    // doodle controller's swap flag is turned on; with no current item nothing
                    // changes.
                    if (activity.currentMaskItem != null) {
                        int color = activity.getResources().getColor(R.color.editor_color_bolder_swap);
                        activity.currentMaskItem.setBorderColor(color);
                        if (activity.doodleController != null)
                            activity.doodleController.swapEnabled = true;
                    }
                } else if (position == 2) {
                    // 水平翻转
                    PhotoEditorActivity activity = ((PhotoEditorActivity.OperateHandler) callback).activity;
                    if (activity.currentMaskItem == null) return;
                    if (activity.currentMaskItem.mirror == Mirror.VERTICAL) {
                        // 上下翻转过，再来一次水平翻转 = 线性翻转
                        activity.doodleController.setMirror(Mirror.BOTH);
                    } else if (activity.currentMaskItem.mirror == Mirror.HORIZONTAL) {
                        // 水平翻转过，再次水平翻转，回到原状态。
                        activity.doodleController.setMirror(Mirror.NONE);
                    } else if (activity.currentMaskItem.mirror == Mirror.BOTH) {
                        // 线性翻转过，再次翻转只需要上下翻转，水平翻转就消了。
                        activity.doodleController.setMirror(Mirror.VERTICAL);
                    } else if (activity.currentMaskItem.mirror == Mirror.NONE) {
                        // 原状态，水平翻转就行了。
                        activity.doodleController.setMirror(Mirror.HORIZONTAL);
                    }
                } else if (position == 3) {
                    PhotoEditorActivity activity = ((PhotoEditorActivity.OperateHandler) callback).activity;
                    if (activity.currentMaskItem == null) return;
                    // The horizontal case with the axes exchanged: HORIZONTAL becomes BOTH,
                    // VERTICAL becomes NONE, BOTH keeps only HORIZONTAL, NONE becomes VERTICAL.
                    if (activity.currentMaskItem.mirror == Mirror.HORIZONTAL) {
                        activity.doodleController.setMirror(Mirror.BOTH);
                    } else if (activity.currentMaskItem.mirror == Mirror.VERTICAL) {
                        activity.doodleController.setMirror(Mirror.NONE);
                    } else if (activity.currentMaskItem.mirror == Mirror.BOTH) {
                        activity.doodleController.setMirror(Mirror.HORIZONTAL);
                    } else if (activity.currentMaskItem.mirror == Mirror.NONE) {
                        activity.doodleController.setMirror(Mirror.VERTICAL);
                    }
                } else if (position == 4) {
                    // 顺时针旋转
                    PhotoEditorActivity activity = ((PhotoEditorActivity.OperateHandler) callback).activity;
                    CanvasView currentMaskItem = activity.currentMaskItem;
                    if (currentMaskItem != null) {
                        float angle = currentMaskItem.rotation;
                        // A nonzero item rotation replaces the stored cropScale before the 5
                        // degree step; at 0 the stored value is kept. For example, rotation 10
                        // gives 15, while rotation 0 with cropScale 20 gives 25.
                        if ((angle / 5f) != 0) activity.cropScale = angle;
                        activity.cropScale += 5;//顺时旋转的角度值
                        currentMaskItem.setRotation(activity.cropScale);
                        activity.currentMaskItem.refresh();
                    }
                } else if (position == 5) {
                    // 逆时针旋转
                    PhotoEditorActivity activity = ((PhotoEditorActivity.OperateHandler) callback).activity;
                    CanvasView currentMaskItem = activity.currentMaskItem;
                    if (currentMaskItem != null) {
                        float angle = currentMaskItem.rotation;
                        // Same rule as clockwise: rotation 10 gives 5, and rotation 0 with
                        // cropScale 20 gives 15.
                        if ((angle / 5f) != 0) activity.cropScale = angle;
                        activity.cropScale -= 5;//逆时旋转的角度值
                        currentMaskItem.setRotation(activity.cropScale);
                        activity.currentMaskItem.refresh();
                    }
                } else if (position == 6) {
                    // 放大比率
                    float maxZoom = 0.0f;
                    CanvasView currentMaskItem = ((PhotoEditorActivity.OperateHandler) callback).activity.currentMaskItem;
                    if (currentMaskItem != null) {
                        // Both scales grow by 0.05 and are capped at 3.0, so 2.98 becomes 3.03 and
                        // is set to 3.0. The matrix is refreshed only when both scales are at
                        // least 0.5, and the toast sees the resulting scaleX, or 0.0 without an
                        // item.
                        currentMaskItem.scaleX = currentMaskItem.scaleX + 0.05f;
                        currentMaskItem.scaleY = currentMaskItem.scaleY + 0.05f;
                        if (currentMaskItem.scaleX >= 0.5f && currentMaskItem.scaleY >= 0.5f) {
                            if (currentMaskItem.scaleX >= 3.0f)
                                currentMaskItem.scaleX = 3.0f;
                            if (currentMaskItem.scaleY >= 3.0f)
                                currentMaskItem.scaleY = 3.0f;
                            currentMaskItem.updateMatrix(true);
                            currentMaskItem.refresh();
                        }
                        maxZoom = currentMaskItem.scaleX;
                    }
                    showZoomToast(maxZoom);
                } else if (position == 7) {
                    // 缩小比率
                    float minZoom = 0.0f;
                    CanvasView currentMaskItem = ((PhotoEditorActivity.OperateHandler) callback).activity.currentMaskItem;
                    if (currentMaskItem != null) {
                        // Both scales shrink by 0.05 with a floor of 0.5, so 0.52 becomes 0.47 and
                        // is raised to 0.5; the matrix is refreshed only when both scales are at
                        // most 3.0.
                        currentMaskItem.scaleX = currentMaskItem.scaleX - 0.05f;
                        currentMaskItem.scaleY = currentMaskItem.scaleY - 0.05f;
                        if (currentMaskItem.scaleX <= 3.0f && currentMaskItem.scaleY <= 3.0f) {
                            if (currentMaskItem.scaleX <= 0.5f)
                                currentMaskItem.scaleX = 0.5f;
                            if (currentMaskItem.scaleY <= 0.5f)
                                currentMaskItem.scaleY = 0.5f;
                            currentMaskItem.updateMatrix(true);
                            currentMaskItem.refresh();
                        }
                        minZoom = currentMaskItem.scaleX;
                    }
                    showZoomToast(minZoom);
                }
            }
        }
    }

    /**
     * Shows the max-zoom message at 3.0 or above and the min-zoom message at 0.5 or below; values
     * in between show nothing. The 0.0 passed when there is no current item shows the min message.
     */
    public final void showZoomToast(float maxZoom) {
        if (maxZoom >= 3.0f) {
            Toast.makeText(getActivity(), R.string.editor_operate_zoom_in_max, Toast.LENGTH_SHORT).show();
        } else if (maxZoom <= 0.5f) {
            Toast.makeText(getActivity(), R.string.editor_operate_zoom_out_min, Toast.LENGTH_SHORT).show();
        }
    }
}
