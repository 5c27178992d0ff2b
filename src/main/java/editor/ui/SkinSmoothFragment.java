/*
 * Drives a skin-smoothing panel with two modes. Automatic mode (NO_MODE) sets a SKIN_SMOOTH filter
 * on the whole image through applyEffect. Manual mode (1) switches the host into paint mode so the
 * effect is brushed on, with brush size from a point seek bar and undo and redo from the
 * activity's SingleImageLayer. onCreate seeds currentEffect, originalParams and smoothMode from
 * the newest SMOOTH or SMOOTH_HAND history record before the current position, and onViewCreated
 * binds the views and opens the matching mode. OK adds an EditSession only when strength or mode
 * differ from originalParams; Cancel, or a pause before either button, re-shows the paint state's
 * items and passes this fragment to showFragment. Each cast of host assumes a
 * PhotoEditorActivity.SessionHost.
 */
package editor.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.widget.PointSeekBar;

import app.brush.RenderOptions;
import app.edit.FilterTask;
import app.editor.EditHistory;
import app.editor.EditItem;
import app.editor.EditSession;
import app.editor.EditableLayer;
import app.editor.contract.EditorSession;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemProvider;
import app.editor.contract.Refreshable;
import app.editor.layer.SingleImageLayer;
import app.filter.FilterParameters;
import app.filter.base.FilterEffect;
import app.shape2.DensityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 磨皮美白界面
 */
public class SkinSmoothFragment extends Fragment implements View.OnClickListener, PointSeekBar.PointListener, Refreshable {
    public ConstraintLayout mainLayout;
    public AppCompatTextView whitenText;
    public AppCompatTextView skinText;
    public AppCompatTextView smoothText;
    public AppCompatSeekBar whiteSeekBar;
    public AppCompatImageView autoImage;
    public AppCompatImageView manualImage;
    public LinearLayout autoHandSwitch;
    public PointSeekBar paintSeekBar;
    public AppCompatImageButton lastButton;
    public AppCompatImageButton nextButton;
    public AppCompatImageButton cancelButton;
    public AppCompatImageButton okButton;

    /**
     * Automatic mode; manual mode has no constant and is written as the literal 1 everywhere.
     */
    public static final int NO_MODE = 0;

    /**
     * Compared with originalParams.opacity on OK. A difference here, or in smoothMode, is what
     * makes OK add a history record.
     */
    public float strength = 0.8f;//美颜程度
    /**
     * Picks the undo and redo button states in updateNavButtons; it is set from bitmapTask's undo
     * or redo result, to 0 when there is no bitmapTask, and to 2 by refresh.
     */
    public int undoState;//撤销或重做状态
    /**
     * Set by both OK and Cancel, so onPause skips its own restore of the preview after either.
     */
    public boolean confirmed = false;
    /**
     * Replaced from the arguments in onViewCreated; a bundle without the key yields 0 from getInt,
     * not this default.
     */
    public int imageWidth = 720;//图片宽
    public int imageHeight = 1080;//图片高
    public EditorView2 editor;
    /**
     * Created in onViewCreated and dropped in onDestroyView, so it is null whenever the view is
     * absent.
     */
    public WeakHandler handler;

    /**
     * Each color below is replaced from resources in onCreate only for the WHITE style, and
     * applied to views only when the style isn't DEFAULT, so any other style gets these black and
     * white defaults.
     */
    public EditorView2.BackgroundStyle theme = EditorView2.BackgroundStyle.DEFAULT;
    public int themeColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public int thumbColor = Color.BLACK;
    public int trackColor = Color.BLACK;
    public int smoothMode = NO_MODE;//默认自动模式
    /**
     * Built from the current history record's layers; applyEffect changes or appends entries, and
     * OK stores the list as layers in automatic mode or as overlays in manual mode.
     */
    public ArrayList<FilterParameters> pointList = new ArrayList<>();//滤镜参数列表
    public FilterParameters currentEffect = new FilterParameters();//当前的效果
    public EditorSession host;
    /**
     * Baseline that OK compares strength and smoothMode against.
     */
    public EditableLayer originalParams = new EditableLayer();//初始参数
    /**
     * Grows by one record on every OK that finds a change; all of them go to filterItems, not only
     * the newest.
     */
    public ArrayList<EditSession> appliedRecords = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_smooth_white, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Any activity that isn't an EditorView2 leaves editor null, and most actions below then
        // do nothing.
        if (activity instanceof EditorView2) {
            editor = (EditorView2) activity;
        }
        if (editor != null) {
            host = editor.getSceneState();
            theme = editor.getBackgroundStyle();
            EditHistory editHistory = editor.getEffectPanel();
            if (editHistory != null) {
                EditHistory.EditType editType = EditHistory.EditType.SMOOTH;
                EditHistory.EditType handEditType = EditHistory.EditType.SMOOTH_HAND;
                //从当前位置向前查找最近一次磨皮记录
                EditSession session = null;
                // A currentPosition of 0 reads no entries and leaves session null.
                if (editHistory.historyList.size() > 0) {
                    // Reads entries currentPosition-1 down to 0. With currentPosition 3 that is 2, 1, 0.
                    // The first SMOOTH or SMOOTH_HAND entry found wins.
                    for (int i = editHistory.currentPosition; i > 0; i--) {
                        EditSession record = editHistory.historyList.get(i - 1);
                        if (editType == record.editType || handEditType == record.editType) {
                            session = record;
                            break;
                        }
                    }
                }
                // With no earlier smoothing record, a fresh EditSession supplies the starting
                // effect and parameters.
                if (session == null) {
                    session = new EditSession();
                }
                // pointList is filled from the current record, whichever edit type it has, not
                // from the smoothing record found above.
                EditSession current = editHistory.getCurrent();
                for (FilterParameters layer : current.layers) {
                    pointList.add(layer.copy());
                }
                // Can be null here; onViewCreated then builds a default SKIN_SMOOTH effect at 0.8
                // and applies it.
                currentEffect = session.currentLayer;
                originalParams = session.layer;
                smoothMode = originalParams.getBlendMode();
            }
        }

        if (theme == EditorView2.BackgroundStyle.WHITE) {
            themeColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            trackColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Drops pending messages so none call refreshEffects after the view is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paint mode is turned off on every pause; onResume turns it back on only in manual mode.
        if (host != null) {
            ((PhotoEditorActivity.SessionHost) host).setPaintMode(false);
        }
        // Leaving without OK or Cancel re-shows the paint state's items as Cancel does, but leaves
        // bitmapTask's strokes uncleared.
        if (!confirmed && editor != null) {
            ItemProvider p = editor.getPaintState();
            if (p != null) {
                @SuppressWarnings("unchecked")
                List<EditItem> effectRecords = p.getItems();
                editor.showItems(effectRecords, true);
            }
            editor.showFragment(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (host != null && smoothMode == 1) {
            ((PhotoEditorActivity.SessionHost) host).setPaintMode(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mainLayout = view.findViewById(R.id.editor_skin_main);
        skinText = view.findViewById(R.id.editor_skin_text);
        smoothText = view.findViewById(R.id.editor_smooth_text);
        whiteSeekBar = view.findViewById(R.id.editor_smooth_white_filter_seekBar);
        whitenText = view.findViewById(R.id.editor_smooth_whiten_filter);
        autoHandSwitch = view.findViewById(R.id.ll_skin_auto_hand_switch);
        autoImage = view.findViewById(R.id.editor_smooth_white_auto);
        autoImage.setOnClickListener(this);

        manualImage = view.findViewById(R.id.editor_smooth_white_manual);
        manualImage.setOnClickListener(this);
        paintSeekBar = view.findViewById(R.id.editor_smooth_paint_size);
        paintSeekBar.setPointSeekBar(this);
        lastButton = view.findViewById(R.id.editor_smooth_last);
        lastButton.setOnClickListener(this);
        nextButton = view.findViewById(R.id.editor_smooth_next);
        nextButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.editor_smoothCancel);
        okButton = view.findViewById(R.id.editor_smoothOk);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            imageWidth = arguments.getInt("key_image_width");
            imageHeight = arguments.getInt("key_image_height");
        }
        handler = new WeakHandler(this);
        // The seek bar starts at point 2, yet the brush size comes from editor_default_paint_size
        // rather than onPointChanged's formula, which would give 2 × 2.5 = 5.
        paintSeekBar.setSelectPosition(2);
        float paintSize = getActivity().getResources().getDimensionPixelSize(R.dimen.editor_default_paint_size);
        if (host != null) {
            SingleImageLayer bitmapTask = ((PhotoEditorActivity.SessionHost) host).activity.bitmapTask;
            if (bitmapTask != null) {
                bitmapTask.setPaintSize(paintSize);
            }
        }

        if (theme != EditorView2.BackgroundStyle.DEFAULT) {
            mainLayout.setBackgroundColor(backgroundColor);
            Drawable thumb = whiteSeekBar.getThumb();
            if (thumb != null) {
                thumb.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
            }
            Drawable progressDrawable = whiteSeekBar.getProgressDrawable();
            if (progressDrawable != null) {
                progressDrawable.setColorFilter(trackColor, PorterDuff.Mode.SRC_ATOP);
            }
            smoothText.setTextColor(themeColor);
            whitenText.setTextColor(themeColor);
            cancelButton.setColorFilter(themeColor);
            okButton.setColorFilter(themeColor);
            skinText.setTextColor(themeColor);
            paintSeekBar.setSelectColor(themeColor);
            autoHandSwitch.setBackgroundResource(R.drawable.editor_skin_auto_hand_bg_white);
            // Marks automatic as selected for now; setSkinMode at the end re-tints both images for
            // the real mode.
            tintImage(autoImage, true);
            tintImage(manualImage, false);
        }

        whiteSeekBar.setOnSeekBarChangeListener(new SmoothSeekListener(this));

        if (currentEffect != null) {
            // Intensity is shown as a percentage, e.g. 0.8 becomes progress 80; the cast drops any
            // fraction.
            whiteSeekBar.setProgress((int) (currentEffect.getIntensity() * 100));
        } else {
            // With no stored effect, starts at strength 0.8 and applies it to the whole image
            // right away.
            strength = 0.8f;
            currentEffect = new FilterParameters();
            currentEffect.setFilterId(FilterEffect.FilterType.SKIN_SMOOTH);
            currentEffect.setIntensity(strength);
            applyEffect(pointList, currentEffect);
        }

        // The view opens in the layout that matches smoothMode.
        setSkinMode(smoothMode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_smoothCancel) {//取消
            // confirmed keeps onPause from repeating this restore when the fragment goes away.
            confirmed = true;
            if (editor != null) {
                if (host != null) {
                    PhotoEditorActivity activity = ((PhotoEditorActivity.SessionHost) host).activity;
                    activity.showComparison = true;
                    activity.setOperationsHidden(false);
                    if (activity.bitmapTask != null) {
                        // Clears bitmapTask's strokes and crop bitmap before the items are
                        // re-shown.
                        activity.bitmapTask.clear(true);
                        activity.bitmapTask.clearCropBitmap();
                    }
                }
                ItemProvider p = editor.getPaintState();
                if (p != null) {
                    @SuppressWarnings("unchecked")
                    List<EditItem> effectRecords = p.getItems();
                    editor.showItems(effectRecords, true);
                }
                editor.showFragment(this);
            }
        } else if (id == R.id.editor_smoothOk) {//确定
            confirmed = true;
            if (host != null) {
                SingleImageLayer bitmapTask = ((PhotoEditorActivity.SessionHost) host).activity.bitmapTask;
                if (bitmapTask != null) {
                    // Flags bitmapTask for reset whether or not a record is added below.
                    bitmapTask.needsReset = true;
                }
            }
            //参数改变了是否要应用
            boolean paramChanged = this.strength != originalParams.getOpacity() || this.smoothMode != originalParams.getBlendMode();
            if (editor != null && paramChanged && host != null) {
                EditSession record = new EditSession();
                // Automatic stores pointList as layers; manual stores an empty layer list and
                // keeps pointList as overlays.
                if (smoothMode == NO_MODE) {//自动美化
                    record.editType = EditHistory.EditType.SMOOTH;
                    record.layers = pointList;
                } else {//手绘美化
                    record.editType = EditHistory.EditType.SMOOTH_HAND;
                    record.layers = new ArrayList<>();
                    record.overlays = pointList;
                }

                record.currentLayer = currentEffect;

                EditableLayer params = new EditableLayer();
                params.setBlendMode(smoothMode);
                params.setOpacity(strength);
                // As the blur and mosaic panels store them: canvasHeight holds the width.
                params.setCanvasHeight(imageWidth);
                params.setCanvasWidth(imageHeight);

                if (smoothMode == NO_MODE) {
                    params.setEditType(EditHistory.EditType.SMOOTH);
                } else {
                    params.setEditType(EditHistory.EditType.SMOOTH_HAND);
                }
                SingleImageLayer bitmapTask = ((PhotoEditorActivity.SessionHost) host).activity.bitmapTask;
                // Keeps the brushed paths, or null when there is no bitmapTask.
                params.setItems(bitmapTask != null ? bitmapTask.pathList : null);
                // Brush size is 10 dp converted to pixels for this screen.
                params.setBrushSize(DensityUtils.dpToPx(getActivity(), 10.0f));
                record.layer = params;
                appliedRecords.add(record);
                editor.setRatio(record);
            }

            // Runs even when no record was added, handing filterItems every record this fragment
            // has applied.
            ItemProvider p = editor != null ? editor.getPaintState() : null;
            if (p != null) {
                @SuppressWarnings({"rawtypes", "unchecked"})
                List effectRecords = p.filterItems(appliedRecords, false);
                editor.setDataList(effectRecords);
            }

            if (host != null) {
                PhotoEditorActivity activity = ((PhotoEditorActivity.SessionHost) host).activity;
                activity.showComparison = true;
                activity.setOperationsHidden(false);
            }
            refreshEffects();
        } else if (id == R.id.editor_smooth_white_auto) {//自动美化
            // Puts currentEffect back on the whole image and leaves paint mode; pointList takes
            // its intensity.
            smoothMode = NO_MODE;
            setSkinMode(NO_MODE);
            applyEffect(pointList, currentEffect);
            if (host != null) {
                ((PhotoEditorActivity.SessionHost) host).setPaintMode(false);
            }
        } else if (id == R.id.editor_smooth_white_manual) {//手绘美化
            smoothMode = 1;
            setSkinMode(1);
            if (host != null) {
                ((PhotoEditorActivity.SessionHost) host).setPaintMode(true);
                // Manual mode first applies currentEffect at the current strength through
                // bitmapTask and stops the gesture layout from operating.
                currentEffect.setIntensity(strength);
                currentEffect.setFilterId(FilterEffect.FilterType.SKIN_SMOOTH);
                PhotoEditorActivity activity = ((PhotoEditorActivity.SessionHost) host).activity;
                SingleImageLayer bitmapTask = activity.bitmapTask;
                if (bitmapTask != null) {
                    bitmapTask.applyFilterAt(currentEffect, 5);
                    activity.gestureLayout.reset();
                    activity.gestureLayout.setCanOperate(false);
                }

                // Then a zero-intensity entry replaces the SKIN_SMOOTH intensity in pointList, and
                // the whole-image preview drops to intensity 0.
                FilterParameters whitenParams = new FilterParameters();
                whitenParams.setIntensity(0.0f);
                whitenParams.setFilterId(FilterEffect.FilterType.SKIN_SMOOTH);
                applyEffect(pointList, whitenParams);
            }
        } else if (id == R.id.editor_smooth_last) {//撤销
            if (host != null) {
                SingleImageLayer bitmapTask = ((PhotoEditorActivity.SessionHost) host).activity.bitmapTask;
                // undo returns the new button state; without a bitmapTask the 0 enables both
                // buttons.
                undoState = bitmapTask != null ? bitmapTask.undo() : 0;
            }
            updateNavButtons();
        } else if (id == R.id.editor_smooth_next) {//重做
            if (host != null) {
                SingleImageLayer bitmapTask = ((PhotoEditorActivity.SessionHost) host).activity.bitmapTask;
                undoState = bitmapTask != null ? bitmapTask.redo() : 0;
            }
            updateNavButtons();
        }
    }

    @Override
    public void refresh() {
        // State 2: undo enabled, redo disabled.
        undoState = 2;
        updateNavButtons();
    }

    @Override
    public void onPointChanged(int p) {
        // Converts a point index to a brush size, e.g. point 4 gives 10.0.
        float size = p * 2.5f;
        if (host != null) {
            SingleImageLayer bitmapTask = ((PhotoEditorActivity.SessionHost) host).activity.bitmapTask;
            if (bitmapTask != null) {
                bitmapTask.setPaintSize(size);
            }
        }
    }

    /**
     * 应用效果
     */
    public final void applyEffect(List<FilterParameters> editRecordList, FilterParameters currentEffect) {
        // Needs both editor and currentEffect; otherwise neither the list nor the preview changes.
        if (editor != null && currentEffect != null) {
            // Works on a fresh object holding the filter id and intensity, so an entry appended
            // below isn't the caller's object.
            FilterParameters param = new FilterParameters();
            param.setFilterId(currentEffect.getFilterId());
            param.setIntensity(currentEffect.getIntensity());
            FilterEffect.FilterType effect = param.getFilterId();
            // E.g. list [SKIN_SMOOTH 0.8] with effect SKIN_SMOOTH 0.0: the first matching entry
            // becomes 0.0 and the list keeps one item; a type not yet present is appended.
            if (DensityUtils.containsType(effect, editRecordList)) {
                for (FilterParameters parameter : editRecordList) {
                    if (parameter.getFilterId() == effect) {
                        parameter.setFilterId(effect);
                        parameter.setIntensity(param.getIntensity());
                        break;
                    }
                }
            } else {
                editRecordList.add(param);
            }
            ItemProvider p = editor.getPaintState();
            if (p != null) {
                // Only this one filter is rendered into the preview, not the whole list.
                List<FilterTask> effectRecords = p.createItems(Collections.singletonList(param), new RenderOptions(false, false, false));
                editor.setDataList(effectRecords);
            }
        }
    }

    /**
     * 刷新效果
     */
    public final void refreshEffects() {
        // Shows the paint state's items through setList, then passes this fragment to
        // showFragment; it runs after OK and from WeakHandler.
        if (editor != null) {
            ItemProvider p = editor.getPaintState();
            if (p != null) {
                @SuppressWarnings("unchecked")
                List<EditItem> effectRecords = p.getItems();
                editor.setList(effectRecords);
            }
            editor.showFragment(this);
        }
    }

    /**
     * 设置美化模式
     *
     * @param currentMode NO_MODE指自动模式
     */
    public final void setSkinMode(int currentMode) {
        // Any mode other than 0 or 1 leaves the views as they are.
        switch (currentMode) {
            case NO_MODE://自动模式
                paintSeekBar.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.GONE);
                lastButton.setVisibility(View.GONE);
                autoImage.setSelected(true);
                manualImage.setSelected(false);
                tintImage(autoImage, true);
                tintImage(manualImage, false);
                break;
            case 1://手绘模式
                paintSeekBar.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                lastButton.setVisibility(View.VISIBLE);
                autoImage.setSelected(false);
                manualImage.setSelected(true);
                tintImage(autoImage, false);
                tintImage(manualImage, true);
                break;
        }
    }

    /**
     * In the DEFAULT style this does nothing and the button keeps its own colors.
     */
    public final void tintButton(AppCompatImageButton button, boolean enable) {
        if (theme != EditorView2.BackgroundStyle.DEFAULT) {
            if (enable)
                button.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            else
                button.setColorFilter(getResources().getColor(R.color.editor_point_seek_bar_point_color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public final void tintImage(AppCompatImageView imageView, boolean enable) {
        if (theme != EditorView2.BackgroundStyle.DEFAULT) {
            if (enable)
                imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            else
                imageView.setColorFilter(getResources().getColor(R.color.editor_point_seek_bar_point_color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Maps undoState: 2 enables only undo, 1 only redo, 3 neither, and any other value both; each
     * button's tint follows its enabled state.
     */
    public final void updateNavButtons() {
        if (undoState == 2) {
            nextButton.setEnabled(false);
            lastButton.setEnabled(true);
            tintButton(nextButton, false);
            tintButton(lastButton, true);
        } else if (undoState == 1) {
            nextButton.setEnabled(true);
            lastButton.setEnabled(false);
            tintButton(nextButton, true);
            tintButton(lastButton, false);
        } else if (undoState == 3) {
            lastButton.setEnabled(false);
            nextButton.setEnabled(false);
            tintButton(lastButton, false);
            tintButton(nextButton, false);
        } else {
            lastButton.setEnabled(true);
            nextButton.setEnabled(true);
            tintButton(lastButton, true);
            tintButton(nextButton, true);
        }
    }

    /**
     * Runs on the main looper and holds the fragment weakly, so a queued message doesn't keep it
     * alive.
     */
    public static final class WeakHandler extends Handler {
        public final WeakReference<SkinSmoothFragment> fragmentRef;

        public WeakHandler(SkinSmoothFragment fragment) {
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SkinSmoothFragment fragment = fragmentRef.get();
            // Only message code 1 does anything, and only while the fragment is still reachable.
            if (fragment != null && msg.what == 1) {
                fragment.refreshEffects();
            }
        }
    }
}
