/*
 * Shows two seek bars for vignette radius and strength, previews each change on the editor, and
 * saves or restores when the user finishes. onCreate takes the host activity as EditorView2 when
 * it is one, and copies the filter layers of the history's current session into paints.
 * onViewCreated finds the vignette entry among those copies and uses it to set the bars and
 * originalFilter. Each drag rebuilds currentParams, writes the values into paints and renders
 * them. OK saves a new EditSession when the values differ from the starting ones. Cancel, or
 * leaving without either button, shows the provider's items again.
 */
package editor.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvaro.lib.photos.editor.R;

import app.brush.RenderOptions;
import app.edit.FilterTask;
import app.editor.EditHistory;
import app.editor.EditItem;
import app.editor.EditSession;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemProvider;
import app.filter.FilterParameters;
import app.filter.base.FilterEffect;
import app.shape2.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VignetteFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public EditorView2 editorView;
    public AppCompatSeekBar vignetteSeekBar, vignetteStrengthSeekBar;
    public AppCompatImageButton editor_vignetteCancel, editor_vignetteOk,vignette_reset;
    public AppCompatTextView editor_vignetteNumber, title, strength_name, strength_number, value_name;
    public ConstraintLayout mainView;
    /**
     * Strength in the label's units: a drag sets it to twice the strength bar's position, and
     * previewVignette divides it by 100 to get intensity.
     */
    public int progress = 50;
    /**
     * Radius in the label's units: a drag sets it to four times the radius bar's position, and
     * previewVignette divides it by 100 to get radius.
     */
    public int vignetteProgress = 0;
    /**
     * Set by either button so that onDestroyView does not restore the items a second time.
     */
    public boolean cancelOrApply = false;
    public EditorView2.BackgroundStyle mode = EditorView2.BackgroundStyle.DEFAULT;
    /**
     * These four colors are used only when mode is not DEFAULT. WHITE replaces them from
     * resources, and any other non-default mode keeps these defaults.
     */
    public int color = Color.BLACK;
    public int background = Color.WHITE;
    public int thumbColor = Color.BLACK;
    public int bgColor = Color.BLACK;

    // Paint state and history
    public ItemProvider editor;
    /**
     * Copies of the history session's entries, so a preview leaves the kept ones as they were.
     */
    public ArrayList<FilterParameters> paints = new ArrayList<>();
    /**
     * The values being previewed. After the first preview this is a fresh object, and it is stored
     * in paints only when paints had no vignette entry.
     */
    public FilterParameters currentParams = new FilterParameters();
    /**
     * Intensity and radius the panel opened with, which reset restores and hasChanges compares
     * against. With no vignette in the session it keeps a new object's values.
     */
    public FilterParameters originalFilter = new FilterParameters();

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // editorView stays null unless the host implements EditorView2, and then the handlers
        // below skip their editor calls.
        if (activity instanceof EditorView2) {
            editorView = (EditorView2) activity;
        }
        if (editorView != null) {
            mode = editorView.getBackgroundStyle();
            editor = editorView.getPaintState();
            EditHistory history = editorView.getEffectPanel();
            if (history != null) {
                EditSession edit = history.getCurrent();
                for (FilterParameters layer : edit.layers) {
                    paints.add(layer.copy());
                }
            }
        }
        // Only the white style swaps in its own colors; tinting itself happens in onViewCreated.
        if (mode == EditorView2.BackgroundStyle.WHITE) {
            color = getResources().getColor(R.color.editor_white_mode_color);
            background = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            bgColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    // Restores the editor's items unless OK or cancel was already handled.
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (!this.cancelOrApply) {
            loadPaint();
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        vignetteSeekBar = view.findViewById(R.id.editor_vignette_seek_bar);
        editor_vignetteCancel = view.findViewById(R.id.editor_vignetteCancel);
        editor_vignetteOk = view.findViewById(R.id.editor_vignetteOk);
        vignette_reset = view.findViewById(R.id.editor_vignette_reset);
        editor_vignetteNumber = view.findViewById(R.id.editor_vignette_value);
        mainView = view.findViewById(R.id.editor_vignette_main);
        title = view.findViewById(R.id.editor_vignette_title);
        strength_name = view.findViewById(R.id.editor_vignette_strength_name);
        vignetteStrengthSeekBar = view.findViewById(R.id.editor_vignette_strength_seek_bar);
        strength_number = view.findViewById(R.id.editor_vignette_strength_value);
        value_name = view.findViewById(R.id.editor_vignette_radius_name);
        // Both bars and all three buttons share this fragment as listener, and the handlers tell
        // them apart by view id.
        vignetteSeekBar.setOnSeekBarChangeListener(this);
        editor_vignetteCancel.setOnClickListener(this);
        editor_vignetteOk.setOnClickListener(this);
        vignette_reset.setOnClickListener(this);
        vignetteStrengthSeekBar.setOnSeekBarChangeListener(this);
        if (editorView != null) {
            FilterEffect.FilterType filterType = FilterEffect.FilterType.VIGNETTE;
            // Cleared so that the loop keeps the first vignette entry among the copies, or null
            // when there is none.
            currentParams = null;
            for (FilterParameters filterParameters : paints) {
                if (filterType == filterParameters.getFilterId()) {
                    currentParams = filterParameters;
                    break;
                }
            }
            if(currentParams!=null){
                // The preview's values back in the bars' units: radius 1.0 gives 100 and the bar
                // 25, intensity 1.0 gives 100 and the bar 50.
                vignetteProgress = Math.round(currentParams.getRadius() * 100);
                progress = Math.round(currentParams.getIntensity() * 100);
                originalFilter.setIntensity(currentParams.getIntensity());
                originalFilter.setRadius(currentParams.getRadius());
                strength_number.setText(progress+" ");
                editor_vignetteNumber.setText(vignetteProgress+"");
                // The bars store the values divided by 2 and 4 with integer division, so
                // remainders are lost. Radius 0.55 gives 55 and bar 13, and touching that bar
                // again gives 52.
                vignetteStrengthSeekBar.setProgress(progress / 2);
                vignetteSeekBar.setProgress(vignetteProgress / 4);
            }else {
                // With no vignette in the session, progress stays 50 and vignetteProgress 0, and
                // the bars keep their layout positions.
                currentParams=new FilterParameters();
            }
        }
        // Recolours the background, icons, labels and both bars for non-default styles.
        if (mode != EditorView2.BackgroundStyle.DEFAULT) {
            mainView.setBackgroundColor(background);
            vignette_reset.setColorFilter(color);
            editor_vignetteNumber.setTextColor(color);
            editor_vignetteCancel.setColorFilter(color);
            editor_vignetteOk.setColorFilter(color);
            title.setTextColor(color);
            strength_name.setTextColor(color);
            strength_number.setTextColor(color);
            value_name.setTextColor(color);
            tintSeekBar(vignetteSeekBar);
            tintSeekBar(vignetteStrengthSeekBar);
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_vignetteCancel) {
            // Marked first so that the later onDestroyView does not restore again.
            cancelOrApply = true;
            loadPaint();
        } else if (id == R.id.editor_vignetteOk) {
            cancelOrApply = true;
            if (editorView != null) {
                ItemProvider  data = editorView.getPaintState();
                if (data != null) {
                    // A changed value is saved as a VIGNETTE session. It holds currentParams as
                    // its layer and the whole copied paints list as its layers, and then the
                    // provider's items are set.
                    if (hasChanges()) {
                        if (editorView != null) {
                            EditSession edit = new EditSession();
                            edit.editType = EditHistory.EditType.VIGNETTE;
                            edit.currentLayer = currentParams;
                            edit.layers = paints;
                            editorView.setRatio(edit);
                        }
                        List<EditItem> list = data.getItems();
                        editorView.setList(list);
                    }else {
                        // Here hasChanges is false, so the editor gets the unchanged flag with the
                        // items.
                        List<EditItem> list = data.getItems();
                        editorView.showItems(list, hasChanges());
                    }
                }
                // The fragment is passed to showFragment after either branch, even when the
                // provider is null.
                editorView.showFragment(this);
            }
        } else if (id == R.id.editor_vignette_reset) {
            // Reset recomputes the labels and bars from originalFilter. Calls to setProgress from
            // code reach onProgressChanged with fromUser false and are ignored, so the preview is
            // run directly.
            progress = Math.round(originalFilter.getIntensity() * 100);
            vignetteProgress = Math.round(originalFilter.getRadius() * 100);
            strength_number.setText(progress+"");
            editor_vignetteNumber.setText(vignetteProgress+"");
            vignetteStrengthSeekBar.setProgress(progress / 2);
            vignetteSeekBar.setProgress(vignetteProgress / 4);
            previewVignette();
        }
    }

    /**
     * Shows the editor's current items again and passes this fragment to showFragment().
     */
    public final void loadPaint() {
        if (editorView != null) {
            ItemProvider controller = editorView.getPaintState();
            if (controller != null) {
                List<EditItem> editItems = controller.getItems();
                // The flag compares currentParams with originalFilter, so it is true after a
                // preview that moved a value, even on cancel.
                editorView.showItems(editItems, hasChanges());
            }
            editorView.showFragment(this);
        }
    }



    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags are handled, so setProgress calls made in code never start a preview.
        if (fromUser) {
            if (seekBar.getId() == R.id.editor_vignette_strength_seek_bar) {
                // The strength bar counts in steps of two. Position 30 gives 60, which previews as
                // intensity 0.6.
                progress = progress*2;
                this.progress = progress;
                strength_number.setText(this.progress+"");
                previewVignette();
            } else if (seekBar.getId() == R.id.editor_vignette_seek_bar) {
                // The radius bar counts in steps of four. Position 25 gives 100, which previews as
                // radius 1.0.
                progress = progress*4;
                vignetteProgress = progress;
                editor_vignetteNumber.setText(vignetteProgress+"");
                previewVignette();
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_vignette, container, false);
    }

    /**
     * Builds new vignette values from the labels and renders them. editor is set only from
     * editorView, so editorView is non-null whenever this runs. With progress 60 and
     * vignetteProgress 100 it renders intensity 0.6 and radius 1.0.
     */
    public final void previewVignette() {
        if (editor != null) {
            currentParams = new FilterParameters();
            currentParams.setIntensity(progress / 100.0f);
            currentParams.setRadius(vignetteProgress / 100.0f);
            FilterEffect.FilterType filterType = FilterEffect.FilterType.VIGNETTE;
            currentParams.setFilterId(filterType);
            FilterParameters layerAsset = currentParams;
            // An existing vignette copy gets the new values in place, so paints keeps one vignette
            // entry. Otherwise the new object itself is appended.
            if (DensityUtils.containsType(filterType, paints)) {
                for (FilterParameters asset : paints) {
                    if (asset.getFilterId() == filterType) {
                        asset.setFilterId(filterType);
                        asset.setIntensity(layerAsset.getIntensity());
                        asset.setRadius(layerAsset.getRadius());
                        break;
                    }
                }
            } else {
                paints.add(layerAsset);
            }
            if (paints.size() > 0) {
                // Only currentParams, as a one-item list, is turned into filter tasks, with all
                // three render flags false. The editor then receives those tasks.
                List<FilterTask> filterTasks = editor.createItems(Collections.singletonList(currentParams), new RenderOptions(false, false, false));
                editorView.setDataList(filterTasks);
            } else {
                List<EditItem> list = editor.getItems();
                editorView.showItems(list,hasChanges());
            }
        }
    }

    /**
     * Values from the same percent rounding compare exactly. Original 0.5 and 1.0 against current
     * 0.6 and 1.0 gives true, and a null on either side gives false.
     */
    public final boolean hasChanges() {
        if (originalFilter != null && currentParams != null) {
            if (currentParams.getIntensity() != originalFilter.getIntensity()
                    || currentParams.getRadius() != originalFilter.getRadius()) {
                return true;
            }
        }
        return false;
    }
    /**
     * SRC_ATOP applies the color only where the drawable is already drawn, so the thumb and track
     * keep their shapes and only change color.
     */
    public final void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
