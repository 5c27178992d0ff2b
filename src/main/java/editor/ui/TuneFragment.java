/*
 * Hosts the photo editor's adjustment panel: a horizontal list of tune filters, one intensity
 * slider for most of them and a two-slider grain panel for GRAIN. onCreate copies the editor's
 * current layers into edits, and onViewCreated binds the views and starts TuneLoadTask, which
 * builds twelve TuneItems from those layers and the latest TUNE session, then selects one through
 * selectTune. Slider callbacks go through applySeekValue or updatePreview, which record each
 * change with storeEdit and send a one-filter render to the editor. Ok saves an EditSession
 * through saveTune; cancel, or leaving without confirming, shows the paint state's items again.
 */
package editor.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;

import app.brush.RenderOptions;
import app.brush.TuneItem;
import app.edit.FilterTask;
import app.editor.EditHistory;
import app.editor.EditItem;
import app.editor.EditSession;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemProvider;
import app.filter.FilterParameters;
import app.filter.base.FilterEffect;
import app.shape2.DensityUtils;
import app.filter.resources.FilterResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import com.fenvaro.lib.photos.editor.widget.WordButtons;

/**
 * Serves as the click listener for its buttons and as the change listener for all three seek bars,
 * telling them apart by view id.
 */
public class TuneFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TuneAdapter.OnItemClickListener {
    public RecyclerView menuRecycler;

    public TuneAdapter tuneAdapter;

    public EditorView2 editor;
    public static final int initialPosition = 0;

    /**
     * Set by ok or commitChanges; while it is false, onDestroyView puts the paint state's items
     * back on the editor.
     */
    public boolean confirmed = false;
    /**
     * Becomes true when any slider drag ends; it decides whether cancel asks first and whether
     * saveTune records a session, and it is passed on to showItems.
     */
    public boolean touched = false;

    public EditorView2.BackgroundStyle mode = EditorView2.BackgroundStyle.DEFAULT;
    /**
     * Black on white unless onCreate finds WHITE mode, which loads the white-mode palette that
     * onPostExecute and tintSeekBar use.
     */
    public int accentColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public LinearLayout tuneContainer;

    public int thumbColor = Color.BLACK;
    public int barColor = Color.BLACK;

    public TextView cancelButton;
    public TextView okButton;
    public TextView titleView;
    public SeekBar seekBar;
    public TextView seekValueView;
    public TextView resetButton;

    public LinearLayout tuneSeekLayout;

    public LinearLayoutCompat grainLayout;

    public TextView grainResetButton;

    public AppCompatTextView grainFilmTitle;
    public AppCompatTextView grainFilmValue;
    public AppCompatSeekBar grainFilmSeekBar;
    public AppCompatTextView grainRoughnessTitle;
    public AppCompatTextView grainRoughnessValue;
    public AppCompatSeekBar grainRoughnessSeekBar;

    /**
     * One TuneItem per filter, filled by TuneLoadTask and kept in step with slider changes at
     * selectedIndex; onPostExecute refills the adapter's list with these same elements.
     */
    public ArrayList tuneItems = new ArrayList<>();
    /**
     * Per-filter FilterParameters seeded from the current session's layers; storeEdit replaces the
     * first entry of a type or appends one, and saveTune hands this same list to the new session.
     */
    public ArrayList edits = new ArrayList();

    /**
     * Parameters of the latest slider change; TuneLoadTask may replace it with the last TUNE
     * session's layer, and saveTune stores it as the session's currentLayer.
     */
    public FilterParameters currentEdit = new FilterParameters();
    /**
     * Item whose controls are showing; null until selectTune runs, and the slider and reset paths
     * do nothing while it is null.
     */
    public TuneItem currentItem;

    /**
     * Index of the selected filter in tuneItems, restored from the last TUNE session; it must be a
     * valid index whenever the get calls below run.
     */
    public int selectedIndex = initialPosition;
    public EditHistory history;
    /**
     * Copy of editor.isEnabled() taken in onCreate; when true the ok/cancel row is hidden,
     * saveTune leaves the editor list alone and onDestroyView restores nothing.
     */
    public boolean skipApply = false;
    /**
     * Set by onPostExecute only when skipApply holds, so the apply made by the first selectTune
     * records the edit without sending a render; applySeekValue clears it after one use.
     */
    public boolean skipNextUpdate = false;

    public LinearLayout bottomLayout;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentActivity activity = getActivity();
        // The editor is known only when the host activity implements EditorView2; otherwise it
        // stays null and the null checks below skip all editor work.
        if (activity instanceof EditorView2) {
            this.editor = (EditorView2) activity;
        }
        EditorView2 editorView2 = this.editor;
        if (editorView2 != null) {
            this.mode = editorView2.getBackgroundStyle();
            this.history = this.editor.getEffectPanel();
            this.skipApply = this.editor.isEnabled();
            EditHistory editHistory = this.history;
            if (editHistory != null) {
                EditSession current = editHistory.getCurrent();
                // Seeds edits with the current session's layers so TuneLoadTask can show each
                // filter's stored values; addAll shares the element objects with that session.
                this.edits.addAll(current.layers);
            }
        }
        if (this.mode == EditorView2.BackgroundStyle.WHITE) {
            this.accentColor = getResources().getColor(R.color.editor_white_mode_color);
            this.backgroundColor = getResources().getColor(R.color.editor_white);
            this.thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            this.barColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Leaving without ok or commitChanges, and outside skipApply, returns the editor to the
        // paint state's items rather than the last slider preview.
        if (!this.confirmed && !this.skipApply && this.editor != null) {
            ItemProvider paintState = this.editor.getPaintState();
            if (paintState != null) {
                List<EditItem> items = paintState.getItems();
                this.editor.showItems(items, touched);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        this.tuneContainer = view.findViewById(R.id.editor_tuneContainer);
        this.menuRecycler = view.findViewById(R.id.editor_tuneMenuRecyclerView);

        getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        this.menuRecycler.setLayoutManager(linearLayoutManager);
        // The adapter starts with the still-empty tuneItems; TuneLoadTask fills the list and
        // onPostExecute refreshes the adapter.
        TuneAdapter adapter = new TuneAdapter(getContext(), this.tuneItems);
        this.tuneAdapter = adapter;
        adapter.colorStyle = this.mode;
        adapter.iconStyleColor = this.accentColor;
        adapter.itemClickListener = this;
        this.menuRecycler.setAdapter(this.tuneAdapter);

        this.tuneSeekLayout = view.findViewById(R.id.ll_tune);
        this.titleView = view.findViewById(R.id.editor_tuneTitle);
        this.seekValueView = view.findViewById(R.id.editor_tuneSeekValue);
        this.resetButton = view.findViewById(R.id.editor_tuneReset);
        this.seekBar = view.findViewById(R.id.editor_tuneSeekBar);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.resetButton.setOnClickListener(this);

        this.grainLayout = view.findViewById(R.id.ll_tune_grain);
        this.grainResetButton = view.findViewById(R.id.btn_grain_reset);
        this.grainFilmTitle = view.findViewById(R.id.tv_tune_grain_film_title);
        this.grainFilmValue = view.findViewById(R.id.tv_tune_grain_film_value);
        this.grainFilmSeekBar = view.findViewById(R.id.tune_grain_film_progress);
        this.grainRoughnessTitle = view.findViewById(R.id.tv_tune_grain_roughness_title);
        this.grainRoughnessValue = view.findViewById(R.id.tv_tune_grain_roughness_value);
        this.grainRoughnessSeekBar = view.findViewById(R.id.tune_grain_roughness_progress);
        this.bottomLayout = view.findViewById(R.id.editor_tune_bottom);

        this.grainResetButton.setOnClickListener(this);
        this.grainFilmSeekBar.setOnSeekBarChangeListener(this);
        this.grainRoughnessSeekBar.setOnSeekBarChangeListener(this);

        cancelButton = view.findViewById(R.id.editor_tuneMenuCancel);
        okButton = view.findViewById(R.id.editor_tuneMenuOk);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // With skipApply the ok/cancel row is hidden, so this panel has no confirm step.
        if (skipApply) {
            bottomLayout.setVisibility(View.GONE);
        }
        // Started only after every view above is bound, because onPostExecute and selectTune write
        // to these views.
        new TuneLoadTask().execute(new String[0]);
    }

    /**
     * Builds the filter list on a background thread and applies the selection on the main thread;
     * doInBackground writes tuneItems, selectedIndex and currentEdit directly on the fragment.
     */
    public final class TuneLoadTask extends AsyncTask<String, Integer, List<TuneItem>> {

        @Override
        public final List<TuneItem> doInBackground(String... params) {
            FilterEffect.FilterType[] filterTypes = FilterResources.filterTypes;
            int[] iconIds = FilterResources.filterIconIds;
            int[] nameIds = FilterResources.adjustNameIds;
            // Reads the first twelve entries of the three FilterResources arrays, so each must
            // hold at least twelve.
            for (int i = 0; i < 12; i++) {
                FilterEffect.FilterType filterType = filterTypes[i];
                TuneItem tuneItem = new TuneItem();
                tuneItem.setFilterId(filterType);
                tuneItem.nameId = nameIds[i];
                tuneItem.iconId = iconIds[i];
                // Takes the first stored FilterParameters whose filter type matches; a filter with
                // none gets a fresh default FilterParameters.
                Iterator it = edits.iterator();
                FilterParameters filterParameters = null;
                FilterParameters candidate = null;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    candidate = (FilterParameters) it.next();
                    if (filterType == candidate.getFilterId()) {
                        filterParameters = candidate;
                        break;
                    }
                }
                if (filterParameters == null) {
                    filterParameters = new FilterParameters();
                }
                // Intensity is held in hundredths: a stored 0.35 becomes 35, the unit the slider
                // and value label use.
                tuneItem.intensity = filterParameters.getIntensity() * 100.0f;
                // SHARPEN and BLUR start at 0, so their slider runs one way only; every other
                // filter starts at -1, which is -100 on the slider.
                if (filterType == FilterEffect.FilterType.SHARPEN ||
                        filterType == FilterEffect.FilterType.BLUR) {
                    tuneItem.minValue = 0.0f;
                } else {
                    tuneItem.minValue = -1.0f;
                }
                tuneItem.roughness = filterParameters.getGrainSize();
                tuneItem.film = filterParameters.getAmountSize();
                tuneItems.add(tuneItem);
            }

            if (editor != null) {
                EditHistory editHistory = editor.getEffectPanel();
                if (editHistory != null) {
                    // The selected position and the last edited layer come from the most recent
                    // TUNE session in the history.
                    EditSession findLatestOf = editHistory.findLatestOf(EditHistory.EditType.TUNE);
                    selectedIndex = findLatestOf.selectedPosition;
                    currentEdit = findLatestOf.currentLayer;
                }
            }
            return tuneItems;
        }

        @Override
        public final void onPostExecute(List list) {
            super.onPostExecute(list);
            if (tuneItems != null) {
                // Cleared and refilled with the same TuneItem objects, so later changes to those
                // elements show once the adapter is refreshed.
                ArrayList adapterItems = tuneAdapter.items;
                if (adapterItems != null) {
                    adapterItems.clear();
                    tuneAdapter.items.addAll(tuneItems);
                    tuneAdapter.notifyDataSetChanged();
                }
                // Both the old and the new selected rows are redrawn, so only the new one shows as
                // selected.
                int previousPosition = tuneAdapter.selectedPosition;
                tuneAdapter.selectedPosition = selectedIndex;
                tuneAdapter.notifyItemChanged(previousPosition);
                tuneAdapter.notifyItemChanged(tuneAdapter.selectedPosition);
                // selectTune shows the selected filter's controls and applies its value; under
                // skipApply the flag makes that first apply skip the render.
                if (list.size() > 0) {
                    if (skipApply) {
                        skipNextUpdate = true;
                    }
                    selectTune(selectedIndex, (TuneItem) list.get(selectedIndex));
                }

            }
            // Non-default modes recolor the texts, buttons and sliders with the palette loaded in
            // onCreate.
            if (mode != EditorView2.BackgroundStyle.DEFAULT) {
                tuneContainer.setBackgroundColor(backgroundColor);

                WordButtons.tint(resetButton, accentColor);
                WordButtons.tint(grainResetButton, accentColor);
                seekValueView.setTextColor(accentColor);

                WordButtons.tint(cancelButton, accentColor);
                WordButtons.tint(okButton, accentColor);
                titleView.setTextColor(accentColor);

                // Gradient seek bars for hue and temperature keep their own colors
                if (currentItem != null && (FilterEffect.FilterType.HUE != currentItem.filterId && FilterEffect.FilterType.TEMPERATURE != currentItem.filterId)) {
                    tintSeekBar(seekBar);
                }

                tintSeekBar(grainFilmSeekBar);

                grainFilmTitle.setTextColor(accentColor);
                grainFilmValue.setTextColor(accentColor);

                tintSeekBar(grainRoughnessSeekBar);

                grainRoughnessTitle.setTextColor(accentColor);
                grainRoughnessValue.setTextColor(accentColor);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.editor_fragment_tunes2, viewGroup, false);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count, so the setProgress calls in selectTune and resetTune do not come
        // back through here.
        if (seekBar.getId() == R.id.editor_tuneSeekBar) {
            if (fromUser && this.editor != null) {
                if (this.editor.getCurrentMode() == EditorView2.EditorMode.Single) {
                    // Progress counts steps of 4 from the slider minimum; in Single mode each move
                    // is rendered at once, otherwise only the label and item change until the drag
                    // ends.
                    applySeekValue(progress * 4, false, true);
                } else {
                    applySeekValue(progress * 4, false, false);
                }
            }
        } else if (seekBar.getId() == R.id.tune_grain_film_progress) {
            if (fromUser && this.editor != null && currentItem != null) {
                // Progress is divided by 100, so 35 gives a film of 0.35; each move is rendered
                // only in Single mode.
                currentItem.film = ((float) progress) / 100.0f;
                if (this.editor.getCurrentMode() == EditorView2.EditorMode.Single) {
                    updatePreview(true);
                } else {
                    updatePreview(false);
                }
            }
        } else if (seekBar.getId() == R.id.tune_grain_roughness_progress && fromUser && this.editor != null && currentItem != null) {
            currentItem.roughness = ((float) progress) / 100.0f;
            if (this.editor.getCurrentMode() == EditorView2.EditorMode.Single) {
                updatePreview(true);
            } else {
                updatePreview(false);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Any released slider marks the panel as changed, even if its value ended where it
        // started.
        touched = true;
        if (seekBar.getId() == R.id.editor_tuneSeekBar) {
            // Release always renders the main slider with finished set, which also lets
            // applySeekValue update the reset button.
            applySeekValue(seekBar.getProgress() * 4, true, true);
        } else if (seekBar.getId() == R.id.tune_grain_film_progress) {
            // In Single mode grain values were already rendered on every move, so only the other
            // modes render on release.
            if (this.editor != null && this.editor.getCurrentMode() != EditorView2.EditorMode.Single && currentItem != null) {
                currentItem.film = ((float) seekBar.getProgress()) / 100.0f;
                updatePreview(true);
            }
        } else if (seekBar.getId() == R.id.tune_grain_roughness_progress && this.editor != null && this.editor.getCurrentMode() != EditorView2.EditorMode.Single) {
            if (currentItem != null) {
                currentItem.roughness = ((float) seekBar.getProgress()) / 100.0f;
                updatePreview(true);
            }
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.editor_tuneMenuCancel) {
            confirmCancel();
        } else if (id == R.id.editor_tuneMenuOk) {
            // Set first so that a later onDestroyView keeps the applied adjustment instead of
            // restoring the paint state's items.
            this.confirmed = true;
            if (this.editor != null) {
                saveTune();
                this.editor.showFragment(this);
            }
        } else if (id == R.id.editor_tuneReset) {
            // Both reset buttons call resetTune, which picks the grain reset or the slider reset
            // by the current item's filter type.
            if (currentItem != null) {
                resetTune();
            }
        } else if (id == R.id.btn_grain_reset && currentItem != null) {
            resetTune();
        }
    }

    /**
     * Closes the panel without saving a session: it shows the paint state's items again, then
     * calls showFragment with this fragment; confirmed is set first so onDestroyView does not
     * restore a second time.
     */
    public final void commitChanges() {
        this.confirmed = true;
        EditorView2 editorView2 = this.editor;
        if (editorView2 != null) {
            ItemProvider paintState = editorView2.getPaintState();
            if (paintState != null) {
                this.editor.showItems(paintState.getItems(), this.touched);
            }
            this.editor.showFragment(this);
        }
    }

    /**
     * With no finished drag there is nothing to discard, so it closes at once; otherwise a
     * CancelOperateDialog asks first and sends its discard to DismissCallback.
     */
    public final void confirmCancel() {
        if (touched) {
            CancelOperateDialog dialog = new CancelOperateDialog(getActivity(), mode);
            dialog.onDiscardListener = new DismissCallback(this, dialog);
            dialog.show();
        } else {
            commitChanges();
        }
    }

    /**
     * Shows the current grain values and mirrors them into tuneItems; with apply it records them
     * through storeEdit and sends a render of the grain layer alone. Any exception is logged and
     * swallowed.
     */
    public final void updatePreview(boolean apply) {
        try {
            if (currentItem != null) {
                float roughness = currentItem.roughness;
                float film = currentItem.film;
                boolean disabled = false;
                // Grain reset is enabled only while either value is non-zero.
                grainResetButton.setEnabled(roughness != 0.0f || film != 0.0f);
                // Labels show hundredths truncated toward zero, so 0.357 shows as 35.
                grainFilmValue.setText("" + (int) (film * 100.0f));
                grainRoughnessValue.setText("" + (int) (100.0f * roughness));
                if (tuneItems != null) {
                    TuneItem tuneItem = (TuneItem) tuneItems.get(selectedIndex);
                    tuneItem.film = film;
                    tuneItem.roughness = roughness;
                }
                if (editor != null && apply) {
                    ItemProvider paintState = editor.getPaintState();
                    // A fresh FilterParameters carries only grain size, amount and filter type,
                    // leaving its other fields at their defaults.
                    currentEdit = new FilterParameters();
                    currentEdit.setGrainSize(roughness);
                    currentEdit.setAmountSize(film);
                    currentEdit.setFilterId(currentItem.filterId);
                    storeEdit(currentItem.filterId, currentEdit);
                    if (edits.size() > 0) {
                        // Only currentEdit is rendered, with all three RenderOptions flags false.
                        List<FilterTask> filterTaskList = paintState.createItems(Collections.singletonList(currentEdit), new RenderOptions(disabled, disabled, disabled));
                        editor.setDataList(filterTaskList);
                    } else {
                        editor.showItems(paintState.getItems(), touched);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("TuneFragment", "Failed to apply grain values", e);
        }
    }

    /**
     * Turns a slider offset into a signed intensity, shows it and stores it in the selected item;
     * with apply it records the edit and sends a one-layer render, passing finished as the third
     * RenderOptions flag. Exceptions are logged and swallowed.
     */
    public final void applySeekValue(int value, boolean finished, boolean apply) {
        try {
            if (currentItem != null) {
                // Shifts the offset by the minimum in hundredths: with minValue -1, a value of 100
                // gives 100 - 100 = 0 and a value of 140 gives 40.
                int progress = (int) (currentItem.minValue * 100.0f);
                int colorPreset = value + progress;
                boolean disabled = false;
                boolean isZero = colorPreset == 0;
                // The reset button changes only when a drag finishes, and it is enabled for any
                // non-zero value.
                if (finished && resetButton.isEnabled() != !isZero) {
                    resetButton.setEnabled(!isZero);
                }
                seekValueView.setText(String.valueOf(colorPreset));
                if (tuneAdapter != null && tuneItems != null && selectedIndex >= 0) {
                    ((TuneItem) tuneItems.get(selectedIndex)).intensity = (float) colorPreset;
                    tuneAdapter.setItems(tuneItems);
                }
                if (editor != null && apply) {
                    ItemProvider paintState = editor.getPaintState();
                    currentEdit = new FilterParameters();
                    // Stored back as a fraction, so 40 becomes 0.4.
                    currentEdit.setIntensity(((float) colorPreset) / 100.0f);
                    currentEdit.setFilterId(currentItem.filterId);
                    storeEdit(currentItem.filterId, currentEdit);
                    if (edits.size() > 0) {
                        // With skipNextUpdate set the edit is still recorded but not rendered, and
                        // the flag lasts for one call.
                        if (!(skipNextUpdate)) {
                            editor.setDataList(paintState.createItems(Collections.singletonList(currentEdit), new RenderOptions(disabled, disabled, finished)));
                        }
                        skipNextUpdate = false;
                        return;
                    }
                    // Reached only if edits is still empty after storeEdit; the editor then shows
                    // the paint state's items instead.
                    editor.showItems(paintState.getItems(), touched);
                }
            }
        } catch (Exception e) {
            Log.e("TuneFragment", "Failed to apply slider value", e);
        }
    }

    /**
     * Shows the controls for the given item. GRAIN gets the two grain sliders filled from its
     * values and nothing is rendered; any other filter gets the single slider, its label, reset
     * state and progress drawable, and then its value is applied.
     */
    public final void selectTune(int position, TuneItem tuneItem) {
        selectedIndex = position;
        if (tuneItem != null) {
            if (tuneItem.filterId == FilterEffect.FilterType.GRAIN) {
                currentItem = tuneItem;
                tuneSeekLayout.setVisibility(View.GONE);
                grainLayout.setVisibility(View.VISIBLE);
                // Grain values are held as fractions and shown in hundredths, truncated.
                int roughnessValue = (int) (tuneItem.roughness * 100.0f);
                int filmValue = (int) (tuneItem.film * 100.0f);
                grainFilmValue.setText(filmValue + "");
                grainRoughnessValue.setText(roughnessValue + "");
                grainFilmSeekBar.setProgress(filmValue);
                grainRoughnessSeekBar.setProgress(roughnessValue);
                return;
            }
            tuneSeekLayout.setVisibility(View.VISIBLE);
            grainLayout.setVisibility(View.GONE);
            int intensity = (int) tuneItem.intensity;
            int max = (int) (tuneItem.maxValue * 100.0f);
            int min = (int) (tuneItem.minValue * 100.0f);
            // Seek bar positions step by 4 from the minimum value
            seekBar.setMax((max - min) / 4);
            // Integer division snaps values to the step of 4: with minValue -1, intensity 42 gives
            // progress (42 + 100) / 4 = 35, and the apply at the end turns that back into 35 * 4 -
            // 100 = 40.
            seekBar.setProgress((intensity - min) / 4);

            titleView.setText(tuneItem.nameId);

            seekValueView.setText(intensity + "");
            boolean enabled = intensity != 0;
            if (resetButton.isEnabled() != enabled) {
                resetButton.setEnabled(enabled);
            }
            currentItem = tuneItem;

            // The old drawable's bounds are copied onto the new one so it draws at the same size
            // right away.
            if (seekBar.getProgressDrawable() != null) {
                Rect bounds = seekBar.getProgressDrawable().getBounds();
                Context context = getContext();
                if (bounds != null && context != null) {
                    // HUE and TEMPERATURE get gradient tracks; the other filters get a plain track
                    // that matches the mode.
                    if (FilterEffect.FilterType.HUE == tuneItem.filterId) {
                        seekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.editor_tone_gradient_seek_bar_selector));
                    } else if (FilterEffect.FilterType.TEMPERATURE == tuneItem.filterId) {
                        seekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.editor_temperature_gradient_seek_bar_selector));
                    } else if (mode != EditorView2.BackgroundStyle.DEFAULT) {
                        seekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.editor_white_seek_bar_selector));
                    } else {
                        seekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.editor_default_seek_bar_selector));
                    }
                    seekBar.getProgressDrawable().setBounds(bounds);
                }
            }

            // Applies in every mode; this is the call that skipNextUpdate can silence.
            applySeekValue(seekBar.getProgress() * 4, false, true);
        }
    }

    public final void resetTune() {
        if (currentItem != null) {
            // Grain returns to 0 for both values and is rendered at once through updatePreview.
            if (currentItem.filterId == FilterEffect.FilterType.GRAIN) {
                if (tuneItems != null) {
                    TuneItem tuneItem = (TuneItem) tuneItems.get(selectedIndex);
                    tuneItem.roughness = 0.0f;
                    tuneItem.film = 0.0f;
                }
                currentItem.film = 0.0f;
                currentItem.roughness = 0.0f;
                grainFilmSeekBar.setProgress(0);
                grainRoughnessSeekBar.setProgress(0);
                updatePreview(true);
                return;
            }
            // Zero intensity lies -minValue * 100 from the start: with minValue -1 that is 100,
            // which is progress 25; with minValue 0 it is 0.
            int value = 0 - ((int) (currentItem.minValue * 100.0f));
            seekBar.setProgress(value / 4);
            applySeekValue(value, true, true);
            if (tuneAdapter != null && tuneItems != null) {
                ((TuneItem) tuneItems.get(selectedIndex)).intensity = 0.0f;
                tuneAdapter.setItems(tuneItems);
            }
        }
    }

    /**
     * Only a panel with a finished drag records a TUNE session. The session holds the selected
     * index, the last edited layer and the edits list itself, and it goes to the editor through
     * setRatio.
     */
    public final void saveTune() {
        if (touched && editor != null) {
            EditSession session = new EditSession();
            session.editType = EditHistory.EditType.TUNE;
            session.selectedPosition = selectedIndex;
            session.currentLayer = currentEdit;
            session.layers = edits;
            editor.setRatio(session);
        }
        // Needs a non-null editor; onClick calls this only after checking for one.
        if (!skipApply) {
            ItemProvider paintState = editor.getPaintState();
            if (paintState != null) {
                editor.setList(paintState.getItems());
            }
        }
    }

    /**
     * Keeps edits holding the newest values for each filter type. The first entry of the type is
     * swapped for the result of copy() with the new intensity, grain size and amount set on it,
     * and a type not yet present is appended as the passed object itself.
     */
    public final void storeEdit(FilterEffect.FilterType filterType, FilterParameters filterParameters) {
        if (DensityUtils.containsType(filterType, edits)) {
            ListIterator it = edits.listIterator();
            while (true) {
                if (it.hasNext()) {
                    FilterParameters parameters = (FilterParameters) it.next();
                    if (parameters.getFilterId() == filterType) {
                        parameters = parameters.copy();
                        parameters.setFilterId(filterType);
                        parameters.setIntensity(filterParameters.getIntensity());
                        parameters.setGrainSize(filterParameters.getGrainSize());
                        parameters.setAmountSize(filterParameters.getAmountSize());
                        it.set(parameters);
                        break;
                    }
                } else {
                    break;
                }
            }
        } else {
            edits.add(filterParameters);
        }
        // Outside Single mode the history's overlays refer to this same list, so later storeEdit
        // calls are seen there without assigning it again.
        if (history != null && editor != null && editor.getCurrentMode() != EditorView2.EditorMode.Single) {
            history.overlays = edits;
        }
    }

    /**
     * SRC_ATOP paints the color only over the drawable's opaque pixels, so each shape is kept
     * while it is recolored.
     */
    public final void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(barColor, PorterDuff.Mode.SRC_ATOP);
        }
    }


}
