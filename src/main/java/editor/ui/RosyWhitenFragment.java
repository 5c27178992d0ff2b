/*
 * Edits two skin adjustments, rosy and whiten, with two sliders, and previews them live through
 * the host editor. onCreate copies the host session's filter layers into effectList and its
 * offsets into skinParams. onViewCreated sets the sliders from skinParams and records the starting
 * values. Each slider change writes its value into currentEffect, merges it into effectList
 * through applyEffect and sends a render task to the host. OK saves a BEAUTY EditSession when
 * hasChanges reports a difference. Cancel, or destroying the view without pressing a button, only
 * redisplays the host's items. Every path then calls host.showFragment(this).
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

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.brush.RenderOptions;
import app.edit.FilterTask;
import app.editor.EditHistory;
import app.editor.EditItem;
import app.editor.EditSession;
import app.editor.TransformOffset;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemProvider;
import app.filter.FilterParameters;
import app.filter.base.FilterEffect;
import app.shape2.DensityUtils;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;

import toolbar.ToolbarListener;
import toolbar.ToolbarProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RosyWhitenFragment extends Fragment implements
        View.OnClickListener, ToolbarListener, SeekBar.OnSeekBarChangeListener {

    public ConstraintLayout rosyContainer;
    public AppCompatTextView rosyLabel;
    public IndicatorSeekBar rosySeekBar;

    public AppCompatTextView whitenLabel;
    public AppCompatSeekBar whitenSeekBar;
    public AppCompatTextView whitenValueText;

    public AppCompatImageButton cancelButton;
    public AppCompatImageButton okButton;
    public AppCompatTextView whitenTitle;

    /**
     * A single object reused for every slider change. Its filter id switches between SKIN_ROSY and
     * SKIN_WHITEN, and applyEffect copies it before storing it in the list.
     */
    public FilterParameters currentEffect;
    /**
     * Working copies of the session's layers. applyEffect updates them in place, and OK hands them
     * to the new session.
     */
    public ArrayList effectList;
    /**
     * Holds rosy as offsetX and whiten as offsetY, in the stored scale. Rosy is the negated slider
     * fraction, and whiten is slider step × 4 / 100.
     */
    public TransformOffset skinParams;
    public EditorView2 host;

    /**
     * The current rosy and whiten values, in the same scale as skinParams.
     */
    public float rosyValue = 0.0F;
    public float whitenValue = 0.0F;
    /**
     * Set by either button, so onDestroyView does not call submitEffects again.
     */
    public boolean confirmed = false;

    /**
     * Starting values that hasChanges compares against. They stay 0 when the session had no
     * transform.
     */
    public float initialRosy = 0.0F;
    public float initialWhiten = 0.0F;

    public EditorView2.BackgroundStyle mode = EditorView2.BackgroundStyle.DEFAULT;
    public @ColorInt int textColor = Color.BLACK;
    public @ColorInt int bgColor = Color.WHITE;
    public @ColorInt int thumbColor = Color.BLACK;
    public @ColorInt int barColor = Color.BLACK;

    public RosyWhitenFragment() {
        effectList = new ArrayList();
        currentEffect = new FilterParameters();
        skinParams = new TransformOffset();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_rosy_whiten, container, false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        rosyContainer = view.findViewById(R.id.editor_rosy_skin_main);
        rosyLabel = view.findViewById(R.id.editor_skin_white_rosy_text);
        rosySeekBar = view.findViewById(R.id.editor_skin_white_rosy_seekBar);

        whitenLabel = view.findViewById(R.id.editor_skin_whiten_rosy);
        whitenSeekBar = view.findViewById(R.id.editor_whiten_seekBar);
        whitenValueText = view.findViewById(R.id.editor_whiten_value);

        cancelButton = view.findViewById(R.id.editor_skinCancel);
        okButton = view.findViewById(R.id.editor_skinOk);

        whitenTitle = view.findViewById(R.id.editor_whiten_text);

        whitenSeekBar.setOnSeekBarChangeListener(this);
        rosySeekBar.setOnSeekChangeListener(this);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        if (skinParams != null) {
            // Rosy is stored negated. A stored -0.3 gives offsetX 0.3, so the rosy slider is set
            // to 30.
            float offsetX = -skinParams.getOffsetX();
            rosyValue = skinParams.getOffsetX();

            // This inverts the whiten scale: a stored 0.2 becomes 20, which gives slider step 5
            // and the label "5".
            float offsetY = skinParams.getOffsetY() * 100.0f;
            whitenValue = skinParams.getOffsetY();

            whitenValueText.setText(String.valueOf((int) (offsetY / 4.0f)));
            whitenSeekBar.setProgress((int) (offsetY / 4.0f));
            rosySeekBar.setProgress((int) (offsetX * 100.0f));
            // Recorded after restoring, so hasChanges compares later slider moves against the
            // session's values. The seek-bar listener is already attached, so setProgress above
            // can itself call onProgressChanged and preview the restored whiten value.
            initialRosy = rosyValue;
            initialWhiten = whitenValue;
        }

        // Colors for non-default styles come from onCreate. Only WHITE loads resource colors;
        // other styles keep the field defaults.
        if (mode != EditorView2.BackgroundStyle.DEFAULT) {
            rosyContainer.setBackgroundColor(bgColor);

            Drawable thumbDrawable = whitenSeekBar.getThumb();
            if (thumbDrawable != null) {
                thumbDrawable.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
            }

            Drawable progressDrawable = whitenSeekBar.getProgressDrawable();
            if (progressDrawable != null) {
                progressDrawable.setColorFilter(barColor, PorterDuff.Mode.SRC_ATOP);
            }

            whitenValueText.setTextColor(textColor);
            cancelButton.setColorFilter(textColor);
            okButton.setColorFilter(textColor);
            rosyLabel.setTextColor(textColor);
            whitenTitle.setTextColor(textColor);
            whitenLabel.setTextColor(textColor);
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so host, mode, effectList and skinParams are ready
        // when the views are filled.
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorView2) {
            host = (EditorView2) activity;
        }
        if (host != null) {
            mode = host.getBackgroundStyle();
            EditHistory effectPanel = host.getEffectPanel();
            if (effectPanel != null) {
                EditSession current = effectPanel.getCurrent();
                // Copies of the session's layers and offsets, so the sliders leave what the
                // history kept as it was (Cancel shows it again).
                for (FilterParameters layer : current.layers) {
                    effectList.add(layer.copy());
                }
                // Without a stored transform, skinParams stays the TransformOffset made in the
                // constructor.
                if (current.transform != null) {
                    skinParams = new TransformOffset(current.transform.getOffsetX(), current.transform.getOffsetY());
                }
            }
        }

        if (mode == EditorView2.BackgroundStyle.WHITE) {
            textColor = getResources().getColor(R.color.editor_white_mode_color);
            bgColor = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            barColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    @Override
    public final void onProgressStopped(IndicatorSeekBar seekBar) {
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Cancel also sets confirmed, so onDestroyView does not call submitEffects a second time.
        if (id == R.id.editor_skinCancel) {
            confirmed = true;
            submitEffects();
        } else if (id == R.id.editor_skinOk) {
            confirmed = true;
            EditorView2 editor = host;
            if (editor != null) {
                ItemProvider provider = editor.getPaintState();
                if (provider != null) {
                    List<EditItem> items;
                    // Only a real change builds a BEAUTY session. Its layers list is effectList
                    // itself, and its transform is rebuilt from rosyValue and whitenValue.
                    if (hasChanges()) {
                        EditorView2 editorView = host;
                        if (editorView != null) {
                            EditSession session = new EditSession();
                            session.editType = EditHistory.EditType.BEAUTY;
                            session.currentLayer = currentEffect;
                            session.layers = effectList;
                            TransformOffset transform = new TransformOffset();
                            transform.setOffsetX(rosyValue);
                            transform.setOffsetY(whitenValue);
                            session.transform = transform;
                            host.setRatio(session);
                        }
                        items = provider.getItems();
                        host.setList(items);
                    } else {
                        items = provider.getItems();
                        // hasChanges() is false on this branch, so the host is told nothing
                        // changed.
                        host.showItems(items, hasChanges());
                    }
                }
                host.showFragment(this);
            }
        }
    }

    /**
     * Merges one filter value into the list and previews it. A new FilterParameters is built from
     * effect, so later edits to the shared currentEffect do not change what is stored. If the list
     * already holds that filter type, the first match gets the new intensity; otherwise the new
     * object is appended. Only this one filter, not the whole list, is turned into render tasks
     * for the host. Nothing happens when there is no host or effect is null.
     */
    public final void applyEffect(List<FilterParameters> effects, FilterParameters effect) {
        EditorView2 editor = host;
        if (editor != null && effect != null) {
            FilterParameters params = new FilterParameters();
            params.setFilterId(effect.getFilterId());
            params.setIntensity(effect.getIntensity());
            FilterEffect.FilterType effectType = params.getFilterId();

            if (DensityUtils.containsType(effectType, effects)) {
                Iterator<FilterParameters> it = effects.iterator();
                while (true) {
                    if (!it.hasNext()) break;
                    FilterParameters existing = it.next();
                    if (existing.getFilterId() == effectType) {
                        existing.setFilterId(effectType);
                        existing.setIntensity(params.getIntensity());
                        break;
                    }
                }
            } else {
                effects.add(params);
            }

            ItemProvider provider = host.getPaintState();
            if (provider != null) {
                List<FilterTask> tasks = provider.createItems(Collections.singletonList(params), new RenderOptions(false, false, false));
                host.setDataList(tasks);
            }
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each whiten step is 0.04, so step 5 gives 0.2 and the label shows "20 ". fromUser is
        // ignored, so changes made in code also preview the effect.
        whitenValue = progress * 4f / 100.0f;
        whitenValueText.setText((progress * 4) + " ");
        skinParams.setOffsetY(whitenValue);
        currentEffect.setFilterId(FilterEffect.FilterType.SKIN_WHITEN);
        currentEffect.setIntensity(whitenValue);
        applyEffect(effectList, currentEffect);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onIndicatorTouch(IndicatorSeekBar seekbar) {
    }

    @Override
    public final void onIntensityChanged(ToolbarProgress event) {
        // Rosy becomes the negated fraction: progress 30 gives -0.3, stored in skinParams in the
        // form onViewCreated reads back.
        rosyValue = -event.progress / 100.0f;
        currentEffect.setFilterId(FilterEffect.FilterType.SKIN_ROSY);
        currentEffect.setIntensity(rosyValue);
        skinParams.setOffsetX(rosyValue);
        applyEffect(effectList, currentEffect);
    }

    public final boolean hasChanges() {
        // Exact float comparison against the values recorded in onViewCreated.
        return initialRosy != rosyValue || whitenValue != initialWhiten;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Covers leaving the panel without pressing either button. The host is still refreshed and
        // the fragment is passed to showFragment.
        if (!confirmed) {
            submitEffects();
        }
    }

    /**
     * Refreshes the host with its current items, passing whether the sliders moved, and saves no
     * session.
     */
    public final void submitEffects() {
        if (host != null) {
            ItemProvider provider = host.getPaintState();
            if (provider != null) {
                List<EditItem> items = provider.getItems();
                host.showItems(items, hasChanges());
            }
            host.showFragment(this);
        }
    }
}
