/*
 * Runs the editor's focus (blur) panel in three modes chosen by focusType: round blur, rect blur
 * over the whole picture, and hand-painted blur. onCreate copies the host's current edit-session
 * layers into selectedFilters and picks colours for the white theme, and onViewCreated binds every
 * control to this fragment and starts the round blur through the callback's selectEffect. Round
 * changes go live through updateFilter, rect changes rebuild the host's item list from rectLayers,
 * and hand strength is applied to the activity's SingleImageLayer only when a drag on the strength
 * bar ends. OK commits the current mode, while cancel or a view torn down without a button press
 * hands the host's items back to it. Undo, redo and reset store a history code in modeIndex, and
 * updateNavButtons turns that code into enabled, tinted controls.
 */
package editor.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.brush.RenderOptions;
import app.editor.EditHistory;
import app.editor.EditSession;
import app.editor.EditableLayer;
import app.editor.EditItem;
import app.editor.contract.EditorCallback2;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemProvider;
import app.editor.contract.Refreshable;
import app.editor.layer.SingleImageLayer;
import app.filter.FilterParameters;
import app.filter.base.FilterEffect;
import app.shape2.DensityUtils;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.EditorCallbackImpl;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.widget.PointSeekBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, seek bar and PointSeekBar listener, so every control is wired to this one
 * instance in onViewCreated and told apart by view id. The casts of editorCallback to
 * EditorCallbackImpl throughout assume the host supplies that type, and a different implementation
 * would fail with a ClassCastException.
 */
public class FocusEditorFragment extends Fragment implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        Refreshable, PointSeekBar.PointListener {
    public static final int DEFAULT_VALUE = 0;

    public AppCompatImageButton cancelButton;
    public AppCompatImageButton okButton;
    public AppCompatImageView roundView;
    public AppCompatImageView rectView;
    public AppCompatImageView handView;
    public AppCompatSeekBar strengthSeekBar;
    public AppCompatTextView strengthValueText;
    public AppCompatTextView strengthLabelText;
    public RelativeLayout operateLayout;
    public AppCompatImageButton lastButton;
    public AppCompatImageButton nextButton;
    public AppCompatImageView resetView;
    public AppCompatImageView reverseView;
    public PointSeekBar paintSizeSeekBar;
    public AppCompatSeekBar gradientSeekBar;
    public AppCompatTextView gradientLabelText;
    public AppCompatTextView gradientValueText;
    public LinearLayout gradientRadiusLayout;
    public ConstraintLayout mainLayout;
    /**
     * Set by cancel and OK. onDestroyView only hands the items back and closes the panel while
     * this is still false, so a button press is not followed by a second restore.
     */
    public boolean finished = false;
    /**
     * Set in onCreate only when the activity implements EditorView2. Otherwise it stays null, and
     * the null checks below turn most host work into no-ops.
     */
    public EditorView2 editorHost;
    /**
     * Taken from the host's getTagPanel in onViewCreated, so point and seek bar events before that
     * do nothing.
     */
    public EditorCallback2 editorCallback;
    public FocusHandler mainHandler;
    public AppCompatTextView titleView;

    /**
     * Read from the host in onCreate. While it is DEFAULT, tintView and tintButton leave every
     * view as the layout drew it.
     */
    public EditorView2.BackgroundStyle editMode = EditorView2.BackgroundStyle.DEFAULT;
    /**
     * These four colours keep their black and white defaults unless onCreate finds the WHITE style
     * and replaces them with resource colours.
     */
    public int mainColor = Color.BLACK;
    public int whiteColor = Color.WHITE;
    public int thumbColor = Color.BLACK;
    public int progressColor = Color.BLACK;
    /**
     * Filled with the current session's layers in onCreate. rectLayers reads it, and a hand commit
     * stores this same list object as the session's overlays.
     */
    public ArrayList selectedFilters = new ArrayList();
    /**
     * Round blur settings (LEN_BLUR, strength 0.5, gradient 0.5), set each time the view is
     * created.
     */
    public FilterParameters roundParams = new FilterParameters();
    /**
     * A single BLUR setting shared by rect and hand modes, so a strength chosen in one mode shows
     * up in the other.
     */
    public FilterParameters rectParams = new FilterParameters();
    /**
     * Every hand-mode session committed by OK is added here, and the whole list is passed to
     * filterItems each time.
     */
    public ArrayList handFilters = new ArrayList();
    /**
     * History code read by updateNavButtons: 3 at start and after reset, 2 after refresh,
     * otherwise whatever undo or redo returned (0 when there is no layer).
     */
    public int modeIndex = 3;
    /**
     * 2 selects the round blur, 1 the rect blur (the whole picture at rectParams' strength) and 3
     * hand painting. 2 and 3 are passed as the index to selectEffect and applyFilterAt.
     */
    public int focusType = 2;
    /**
     * Defaults, replaced in onViewCreated when arguments exist. Bundle.getInt gives 0 for a
     * missing key.
     */
    public int imageWidth = 720;
    public int imageHeight = 1080;

    /**
     * Asks the host's paint state for its items and passes them to showItems with true. Nothing
     * happens when the host or its provider is null. Used by cancel and by onDestroyView.
     */
    public final void applyFilters() {
        EditorView2 host = this.editorHost;
        if (host != null) {
            ItemProvider provider = host.getPaintState();
            if (provider != null) {
                List<EditItem> items = provider.getItems();
                this.editorHost.showItems(items, true);
            }
        }
    }

    /** The kept filters with the rect blur at rectParams' strength, each a copy. */
    public final List<FilterParameters> rectLayers() {
        // Existing BLUR entries are dropped so the rect blur is the only blur and comes last. For
        // example, selectedFilters [X, BLUR, Y] gives [X', Y', rectParams']. A
        // non-FilterParameters element in the raw list would throw ClassCastException.
        List<FilterParameters> layers = new ArrayList<>();
        for (Object layer : selectedFilters) {
            if (((FilterParameters) layer).getFilterId() != FilterEffect.FilterType.BLUR) {
                layers.add(((FilterParameters) layer).copy());
            }
        }
        layers.add(rectParams.copy());
        return layers;
    }

    /** Shows the picture with the kept filters and the rect blur. */
    public final void previewRect() {
        // Runs on every strength step in rect mode, so each move of the bar rebuilds and replaces
        // the host's whole item list.
        ItemProvider provider = editorHost != null ? editorHost.getPaintState() : null;
        if (provider != null) {
            editorHost.setDataList(provider.createItems(rectLayers(), new RenderOptions(false, true, false)));
        }
    }

    /**
     * Unlike applyFilters, this uses setList and still calls showFragment when the provider is
     * null. It runs after OK and when FocusHandler gets message 1.
     */
    public final void restoreFilters() {
        EditorView2 host = this.editorHost;
        if (host != null) {
            ItemProvider provider = host.getPaintState();
            if (provider != null) {
                List<EditItem> items = provider.getItems();
                this.editorHost.setList(items);
            }
            this.editorHost.showFragment(this);
        }
    }

    /**
     * A selected view takes the theme colour and others take mainColor. SRC_ATOP keeps the icon's
     * alpha shape.
     */
    public final void tintView(AppCompatImageView view, boolean selected) {
        if (editMode != EditorView2.BackgroundStyle.DEFAULT) {
            if (selected) {
                view.setColorFilter(getResources().getColor(R.color.editor_theme_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                view.setColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * An enabled control (selected true) takes mainColor and a disabled one takes the point
     * colour, so the tint follows the enabled state set alongside it.
     */
    public final void tintButton(AppCompatImageButton button, boolean selected) {
        if (editMode != EditorView2.BackgroundStyle.DEFAULT) {
            if (selected) {
                button.setColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                button.setColorFilter(getResources().getColor(R.color.editor_point_seek_bar_point_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Tints whatever thumb and progress drawables exist and skips null ones. It is only called
     * from the WHITE-mode block in onViewCreated.
     */
    public final void tintSeekBar(SeekBar bar) {
        Drawable thumb = bar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progressDrawable = bar.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    // Enables the undo, redo and reset controls according to the layer's history state
    public final void updateNavButtons() {
        int mode = modeIndex;
        // Codes: 2 enables undo only, 1 enables redo only, 3 disables undo, redo and reset, and
        // any other value (such as 0 when no layer exists) enables all three. For example, an undo
        // returning 1 leaves only next enabled and tinted.
        if (mode == 2) {
            resetView.setEnabled(true);
            nextButton.setEnabled(false);
            lastButton.setEnabled(true);
            tintButton(nextButton, false);
            tintButton(lastButton, true);
        } else if (mode == 1) {
            resetView.setEnabled(true);
            nextButton.setEnabled(true);
            lastButton.setEnabled(false);
            tintButton(nextButton, true);
            tintButton(lastButton, false);
        } else if (mode == 3) {
            lastButton.setEnabled(false);
            nextButton.setEnabled(false);
            tintButton(lastButton, false);
            tintButton(nextButton, false);
            resetView.setEnabled(false);
        } else {
            resetView.setEnabled(true);
            lastButton.setEnabled(true);
            nextButton.setEnabled(true);
            tintButton(lastButton, true);
            tintButton(nextButton, true);
        }
    }

    @Override
    public final void onPointChanged(int paintSize) {
        // Scales the selected point to a brush size, for example position 4 gives 10.0. The size
        // is dropped when the activity has no bitmapTask.
        float size = paintSize * 2.5F;
        EditorCallback2 callback = editorCallback;
        if (callback != null) {
            SingleImageLayer layer = ((EditorCallbackImpl) callback).activity.bitmapTask;
            if (layer != null) {
                layer.setPaintSize(size);
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The host is found only when the activity implements EditorView2. The session layers are
        // copied before any view exists, so rectLayers sees them from the first preview.
        androidx.fragment.app.FragmentActivity host = getActivity();
        if (host instanceof EditorView2) {
            this.editorHost = (EditorView2) host;
        }
        EditorView2 editorHostLocal = this.editorHost;
        if (editorHostLocal != null) {
            editMode = editorHostLocal.getBackgroundStyle();
            EditHistory history = this.editorHost.getEffectPanel();
            if (history != null) {
                EditSession session = history.getCurrent();
                selectedFilters.addAll(session.layers);
            }
        }
        // Only the WHITE style swaps colours. Other styles keep the defaults, which the tint
        // helpers ignore anyway.
        if (editMode == EditorView2.BackgroundStyle.WHITE) {
            mainColor = getResources().getColor(R.color.editor_white_mode_color);
            whiteColor = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            progressColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops queued messages so a pending restoreFilters cannot run after destruction, then
        // releases the handler.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    @Override
    public final void onDestroyView() {
        // Turns the callback inactive, matching onResume turning it active.
        super.onDestroyView();
        EditorCallback2 callback = editorCallback;
        if (callback != null) {
            ((EditorCallbackImpl) callback).setActive(false);
        }
        // When the view goes away without cancel or OK (for example through back navigation), this
        // repeats cancel's steps so the host gets its items back and learns the panel closed.
        if (!finished && editorHost != null) {
            applyFilters();
            this.editorHost.showFragment(this);
            EditorCallback2 callback2 = editorCallback;
            if (callback2 != null) {
                ((EditorCallbackImpl) callback2).onPanelClosed();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Marks the callback active each time the fragment resumes. onDestroyView turns it off
        // again.
        EditorCallback2 callback = editorCallback;
        if (callback != null) {
            ((EditorCallbackImpl) callback).setActive(true);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // Every id must exist in editor_fragment_focus, or the listener calls below fail with a
        // NullPointerException.
        cancelButton = (AppCompatImageButton) view.findViewById(R.id.editor_focusCancel);
        okButton = (AppCompatImageButton) view.findViewById(R.id.editor_focusOk);
        roundView = (AppCompatImageView) view.findViewById(R.id.editor_focus_round);
        rectView = (AppCompatImageView) view.findViewById(R.id.editor_focus_rect);
        strengthSeekBar = (AppCompatSeekBar) view.findViewById(R.id.editor_focus_seek_bar);
        strengthValueText = (AppCompatTextView) view.findViewById(R.id.editor_focus_strength);
        strengthLabelText = (AppCompatTextView) view.findViewById(R.id.editor_focus_strength_text);
        mainLayout = (ConstraintLayout) view.findViewById(R.id.editor_focus_main);
        handView = (AppCompatImageView) view.findViewById(R.id.editor_focus_hand);
        operateLayout = (RelativeLayout) view.findViewById(R.id.editor_focus_operate);
        lastButton = (AppCompatImageButton) view.findViewById(R.id.editor_focus_last);
        nextButton = (AppCompatImageButton) view.findViewById(R.id.editor_focus_next);
        resetView = (AppCompatImageView) view.findViewById(R.id.editor_focus_reset);
        reverseView = (AppCompatImageView) view.findViewById(R.id.editor_focus_reverse);
        paintSizeSeekBar = (PointSeekBar) view.findViewById(R.id.editor_focus_paint_size);
        gradientSeekBar = (AppCompatSeekBar) view.findViewById(R.id.editor_focus_gradient_seek_bar);
        gradientValueText = (AppCompatTextView) view.findViewById(R.id.editor_focus_gradient_value);
        gradientRadiusLayout = (LinearLayout) view.findViewById(R.id.editor_focus_gradient_radius);
        gradientLabelText = (AppCompatTextView) view.findViewById(R.id.editor_focus_gradient_text);
        titleView = (AppCompatTextView) view.findViewById(R.id.editor_focus_title);
        gradientSeekBar.setOnSeekBarChangeListener(this);
        paintSizeSeekBar.setPointSeekBar(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        roundView.setOnClickListener(this);
        rectView.setOnClickListener(this);
        strengthSeekBar.setOnSeekBarChangeListener(this);
        handView.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        resetView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        reverseView.setOnClickListener(this);
        // Without arguments, the 720x1080 defaults stay.
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            imageWidth = arguments.getInt("key_image_width");
            imageHeight = arguments.getInt("key_image_height");
        }
        // Reset on every view creation, so strength and gradient start at 0.5 (bar position 50)
        // each time the panel opens.
        roundParams.setFilterId(FilterEffect.FilterType.LEN_BLUR);
        roundParams.setIntensity(0.5F);
        roundParams.setGradientRadius(0.5F);
        rectParams.setFilterId(FilterEffect.FilterType.BLUR);
        rectParams.setIntensity(0.5F);
        EditorView2 host = this.editorHost;
        if (host != null) {
            // The callback is fetched here, so point and seek bar events that come before this do
            // nothing.
            editorCallback = host.getTagPanel();
        }
        EditorCallback2 callback = editorCallback;
        if (callback != null) {
            // Starts the round blur (focusType 2) as a preview (false), which matches roundView
            // being selected below.
            int index = focusType;
            EditHistory.EditType editType = EditHistory.EditType.BLUR;
            ((EditorCallbackImpl) callback).selectEffect(index, editType, false);
        }
        // The bar shows position 2, but the starting brush size comes from the dimension resource
        // rather than 2 × 2.5.
        paintSizeSeekBar.setSelectPosition(2);
        float defaultPaintSize = requireActivity().getResources().getDimensionPixelSize(R.dimen.editor_default_paint_size);
        EditorCallback2 callback2 = editorCallback;
        if (callback2 != null) {
            SingleImageLayer layer = ((EditorCallbackImpl) callback2).activity.bitmapTask;
            if (layer != null) {
                layer.setPaintSize(defaultPaintSize);
            }
        }
        roundView.setSelected(true);
        // modeIndex is 3 here, so undo, redo and reset all start disabled.
        updateNavButtons();
        mainHandler = new FocusHandler(this);
        // mainColor goes on every icon first, then tintView re-tints the selected roundView with
        // the theme colour.
        if (editMode == EditorView2.BackgroundStyle.WHITE) {
            cancelButton.setColorFilter(mainColor);
            okButton.setColorFilter(mainColor);
            mainLayout.setBackgroundColor(whiteColor);
            strengthLabelText.setTextColor(mainColor);
            strengthValueText.setTextColor(mainColor);
            roundView.setColorFilter(mainColor);
            rectView.setColorFilter(mainColor);
            handView.setColorFilter(mainColor);
            resetView.setColorFilter(mainColor);
            tintSeekBar(strengthSeekBar);
            tintView(roundView, true);
            paintSizeSeekBar.setSelectColor(thumbColor);
            tintSeekBar(gradientSeekBar);
            gradientValueText.setTextColor(mainColor);
            gradientLabelText.setTextColor(mainColor);
            titleView.setTextColor(mainColor);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public final void onClick(View view) {
        // Cancel and OK end the panel. All other ids change mode, drive the brush history or reset
        // the layer.
        int id = view.getId();
        // Cancel commits nothing. finished is set first so onDestroyView does not run these steps
        // a second time.
        if (id == R.id.editor_focusCancel) {
            finished = true;
            if (this.editorHost != null) {
                applyFilters();
                this.editorHost.showFragment(this);
                EditorCallback2 callback = editorCallback;
                if (callback != null) {
                    ((EditorCallbackImpl) callback).onPanelClosed();
                }
            }
        } else {
            int okId = R.id.editor_focusOk;
            // Used as modeIndex when there is no bitmapTask on undo or redo, and updateNavButtons
            // then enables all controls.
            int defaultMode = 0;
            if (id == okId) {
                finished = true;
                EditorCallback2 callback = editorCallback;
                if (callback != null) {
                    // The round blur is committed through selectEffect with index 0 and true,
                    // where the mode switches pass focusType and false.
                    if (focusType == 2) {
                        EditHistory.EditType editType = EditHistory.EditType.BLUR;
                        ((EditorCallbackImpl) callback).selectEffect(0, editType, true);
                    } else if (focusType == 1) {
                        // The rect blur is kept as a blur step over the kept filters.
                        if (editorHost != null) {
                            // The session holds copies from rectLayers, so the kept filters plus
                            // the rect blur reach the host's setRatio.
                            EditSession session = new EditSession();
                            session.editType = EditHistory.EditType.BLUR;
                            session.layers = new ArrayList<>(rectLayers());
                            editorHost.setRatio(session);
                        }
                    } else {
                        // The layer is flagged needsReset before its paths are stored in the
                        // session below.
                        SingleImageLayer layer = ((EditorCallbackImpl) callback).activity.bitmapTask;
                        if (layer != null) {
                            layer.needsReset = true;
                        }
                        EditorView2 host = this.editorHost;
                        if (host != null) {
                            EditHistory history = host.getEffectPanel();
                            if (history != null) {
                                // Record the hand-painted blur as a new history entry
                                EditSession session = new EditSession();
                                EditHistory.EditType editType = EditHistory.EditType.BLUR_HAND;
                                session.editType = editType;
                                session.layers = new ArrayList();
                                // These assignments hold the fields' own objects, so later changes
                                // to selectedFilters or rectParams also show in the pushed
                                // session.
                                session.overlays = selectedFilters;
                                session.currentLayer = rectParams;
                                EditableLayer editable = new EditableLayer();
                                editable.setCanvasHeight(imageWidth);
                                editable.setCanvasWidth(imageHeight);
                                // The layer's opacity is rectParams' strength, for example 0.4
                                // after a release at 40. The brush is 10 dp converted to pixels.
                                editable.setOpacity(rectParams.getIntensity());
                                editable.setEditType(editType);
                                editable.setBrushSize(DensityUtils.dpToPx(getActivity(), 10.0F));
                                SingleImageLayer bitmapLayer = ((EditorCallbackImpl) editorCallback).activity.bitmapTask;
                                // The session keeps the layer's drawn path list, or null when
                                // there is no bitmapTask.
                                editable.setItems(bitmapLayer != null ? bitmapLayer.pathList : null);
                                session.layer = editable;
                                // The session is kept in handFilters and also pushed onto the
                                // host's history.
                                handFilters.add(session);
                                history.push(session);
                            }
                        }
                        ItemProvider provider = this.editorHost.getPaintState();
                        if (provider != null) {
                            // Every hand session so far is filtered with false, and the result
                            // replaces the host's items.
                            List items = provider.filterItems(handFilters, false);
                            this.editorHost.setDataList(items);
                        }
                    }
                    // After any commit made with a callback, comparison is switched on and the
                    // operation controls are shown again.
                    PhotoEditorActivity activity = ((EditorCallbackImpl) editorCallback).activity;
                    activity.showComparison = true;
                    activity.setOperationsHidden(false);
                }
                // Runs whether or not a callback exists, handing the host back its items.
                restoreFilters();
            } else if (id == R.id.editor_focus_round) {
                // focusType changes before setProgress because setProgress calls onProgressChanged
                // when the value changes, and that call picks its params by focusType. For
                // example, strength 0.5 shows as 50.
                focusType = 2;
                this.roundView.setSelected(true);
                rectView.setSelected(false);
                handView.setSelected(false);
                tintView(this.roundView, true);
                tintView(rectView, false);
                tintView(handView, false);
                operateLayout.setVisibility(View.GONE);
                // Only round mode shows the gradient radius row. The paint controls stay hidden.
                gradientRadiusLayout.setVisibility(View.VISIBLE);
                int progress = (int) (roundParams.getIntensity() * 100.0F);
                strengthValueText.setText("" + progress);
                strengthSeekBar.setProgress(progress);
                EditorCallback2 callback = editorCallback;
                if (callback != null) {
                    int index = focusType;
                    EditHistory.EditType editType = EditHistory.EditType.BLUR;
                    ((EditorCallbackImpl) callback).selectEffect(index, editType, false);
                }
            } else if (id == R.id.editor_focus_rect) {
                // Rect mode hides both extra rows and shows the shared rectParams strength, then
                // previews straight away.
                focusType = 1;
                this.roundView.setSelected(false);
                rectView.setSelected(true);
                handView.setSelected(false);
                tintView(this.roundView, false);
                tintView(rectView, true);
                tintView(handView, false);
                operateLayout.setVisibility(View.GONE);
                gradientRadiusLayout.setVisibility(View.GONE);
                int progress = (int) (rectParams.getIntensity() * 100.0F);
                strengthValueText.setText("" + progress);
                strengthSeekBar.setProgress(progress);
                previewRect();
            } else if (id == R.id.editor_focus_hand) {
                // Hand mode shows the paint controls (undo, redo, reset, reverse and brush size)
                // and the shared rectParams strength.
                focusType = 3;
                this.roundView.setSelected(false);
                rectView.setSelected(false);
                handView.setSelected(true);
                operateLayout.setVisibility(View.VISIBLE);
                gradientRadiusLayout.setVisibility(View.GONE);
                tintView(this.roundView, false);
                tintView(rectView, false);
                tintView(handView, true);
                int progress = (int) (rectParams.getIntensity() * 100.0F);
                strengthValueText.setText("" + progress);
                strengthSeekBar.setProgress(progress);
                if (editorCallback != null) {
                    Color.argb(128, 200, 200, 200);
                    Color.argb(128, 200, 0, 0);
                    Color.argb(128, 0, 200, 0);
                    Color.argb(128, 0, 0, 200);

                    // Clear the round blur before switching to hand painting
                    SingleImageLayer layer = ((EditorCallbackImpl) editorCallback).activity.bitmapTask;
                    if (layer != null) {
                        // Any round blur left on the layer is set to zero strength and radius and
                        // recorded against its balance paths, so hand painting starts without it.
                        FilterParameters params = layer.balanceOperation;
                        if (params != null) {
                            params.setIntensity(0.0F);
                            params.setGradientRadius(0.0F);
                            layer.recordAdjustment(layer.balancePaths, params);
                        }
                    }
                    EditorCallback2 callback = editorCallback;
                    FilterParameters rectFilter = rectParams;
                    int index = focusType;
                    EditorCallbackImpl impl = (EditorCallbackImpl) callback;
                    SingleImageLayer bitmapLayer = impl.activity.bitmapTask;
                    if (bitmapLayer != null) {
                        // Applies rectParams at index 3, then resets the gesture layout and turns
                        // its operations off.
                        bitmapLayer.applyFilterAt(rectFilter, index);
                        impl.activity.gestureLayout.reset();
                        impl.activity.gestureLayout.setCanOperate(false);
                    }
                }
            } else if (id == R.id.editor_focus_last) {
                // Undo returns the new history code. Without a layer the code falls back to 0.
                EditorCallback2 callback = editorCallback;
                if (callback != null) {
                    SingleImageLayer layer = ((EditorCallbackImpl) callback).activity.bitmapTask;
                    modeIndex = layer != null ? layer.undo() : defaultMode;
                }
                updateNavButtons();
            } else if (id == R.id.editor_focus_next) {
                // Redo works like undo, and its return value drives the control states.
                EditorCallback2 callback = editorCallback;
                if (callback != null) {
                    SingleImageLayer layer = ((EditorCallbackImpl) callback).activity.bitmapTask;
                    modeIndex = layer != null ? layer.redo() : defaultMode;
                }
                updateNavButtons();
            } else if (id == R.id.editor_focus_reset) {
                EditorCallback2 callback = editorCallback;
                if (callback != null) {
                    // Clears the drawn paths, the position, the current path and the duplicate
                    // list, then resets the layer.
                    SingleImageLayer layer = ((EditorCallbackImpl) callback).activity.bitmapTask;
                    if (layer != null) {
                        layer.pos = 0;
                        ArrayList drawnPaths = layer.pathList;
                        if (drawnPaths != null) {
                            drawnPaths.clear();
                        }
                        layer.mDrawPath.reset();
                        layer.pathList_dup.clear();
                        layer.isIdle = true;
                        layer.reset();
                        defaultMode = layer.getHistoryState();
                    }
                    modeIndex = defaultMode;
                }
                // Whatever getHistoryState returned, modeIndex is then set to 3, so after a reset
                // every history control is disabled.
                modeIndex = 3;
                updateNavButtons();
            } else if (id == R.id.editor_focus_reverse) {
                EditorCallback2 callback = editorCallback;
                if (callback != null) {
                    // Only resets the layer. It leaves modeIndex and the controls as they are.
                    SingleImageLayer layer = ((EditorCallbackImpl) callback).activity.bitmapTask;
                    if (layer != null) {
                        layer.reset();
                    }
                }
            }
        }
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // fromUser is not checked, so the setProgress calls in the mode switches also land here.
        int id = bar.getId();
        if (id == R.id.editor_focus_gradient_seek_bar) {
            EditorCallback2 callback = editorCallback;
            if (callback != null) {
                FilterParameters params = roundParams;
                // The radius is the progress over 100, for example 30 gives 0.3. The label updates
                // even without a callback.
                params.setGradientRadius(progress / 100.0F);
                ((EditorCallbackImpl) callback).updateFilter(params);
            }
            gradientValueText.setText("" + progress);
        } else if (id == R.id.editor_focus_seek_bar) {
            EditorCallback2 callback = editorCallback;
            if (callback != null) {
                // For example, progress 75 gives strength 0.75.
                float strength = progress / 100.0F;
                // Live updates drive the round and rect blurs. Hand mode is applied in
                // onStopTrackingTouch, but the label still tracks the bar.
                if (focusType == 2) {
                    FilterParameters params = roundParams;
                    params.setIntensity(strength);
                    ((EditorCallbackImpl) callback).updateFilter(params);
                } else if (focusType == 1) {
                    rectParams.setIntensity(strength);
                    previewRect();
                }
            }
            strengthValueText.setText("" + progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        int id = bar.getId();
        // Only the strength bar acts on release. The gradient bar does nothing here.
        if (id != R.id.editor_focus_gradient_seek_bar && id == R.id.editor_focus_seek_bar) {
            if (editorCallback != null && focusType == 3) {
                // Hand strength is applied once per drag, for example a release at 40 sets 0.4 and
                // applies it to the layer.
                float strength = bar.getProgress() / 100.0F;
                FilterParameters params = rectParams;
                params.setIntensity(strength);
                SingleImageLayer layer = ((EditorCallbackImpl) editorCallback).activity.bitmapTask;
                if (layer != null) {
                    layer.applyFilter(params);
                }
            }
        }
    }

    @Override
    public final void refresh() {
        // Code 2 leaves only undo enabled, which the reset and redo controls follow.
        modeIndex = 2;
        updateNavButtons();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.editor_fragment_focus, container, false);
    }

    /**
     * Runs on the main looper and holds the fragment only weakly, so a queued message does not
     * keep a destroyed fragment in memory.
     */
    public static final class FocusHandler extends Handler {
        public final WeakReference<FocusEditorFragment> fragmentRef;

        public FocusHandler(FocusEditorFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message message) {
            FocusEditorFragment fragment = fragmentRef.get();
            // Only message 1 is handled, and only while the fragment is still reachable. Other
            // codes are ignored.
            if (fragment != null && message.what == 1) {
                fragment.restoreFilters();
            }
        }
    }
}
