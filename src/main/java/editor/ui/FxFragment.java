/*
 * Runs the filter panel: a horizontal list of categories built from the FilterResources tables,
 * and a detail list of items for the chosen category that animates in over it. All edits go to
 * filterParamsList, a stack of filter layers copied from the host's effect history in
 * onViewCreated. Picking an item fills currentParams, mutes layers of competing types with
 * resetParams, merges the item into the stack with upsertParams, and asks the paint state for
 * render tasks that the host shows. OK compares currentParams with savedParams, the values
 * restored when the panel opened, and passes a new FILTERS session to the host only when a field
 * differs. Cancel, and onPause after neither button, show the host's current items again.
 */
package editor.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brush.RenderOptions;
import app.brush.TextLine;
import app.brush.Token;
import app.edit.FilterTask;
import app.editor.EditHistory;
import app.editor.EditHistory.EditType;
import app.editor.EditItem;
import app.editor.EditSession;
import app.editor.HistoryCursor;
import app.editor.contract.EditorUtils;
import app.editor.contract.EditorView2;
import app.editor.contract.EditorView2.BackgroundStyle;
import app.editor.contract.EditorView2.EditorMode;
import app.editor.contract.ItemProvider;
import app.filter.BaseFilterParameters;
import app.filter.FilterParameters;
import app.filter.base.FilterEffect.FilterType;
import app.filter.resources.FilterResources;
import app.shape2.DensityUtils;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.EditorCallbacks;
import com.fenvaro.lib.photos.editor.R;
import editor.adapter.FxCategoryAdapter;
import editor.adapter.FxCategoryAdapter.OnFxSelectListener;
import editor.adapter.FxDetailAdapter;
import editor.adapter.FxDetailAdapter.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import com.fenvaro.lib.photos.editor.widget.WordButtons;

public class FxFragment extends Fragment implements View.OnClickListener, OnFxSelectListener, OnItemClickListener {

    /**
     * Taken from the host in onViewCreated, cast to EditorCallbacks at each use, and cleared in
     * onDestroyView, so calls before or after that window skip the toolbar updates.
     */
    public EditorUtils editorCallback;
    public ConstraintLayout fxMainLayout;
    public TextView cancelButton;
    public TextView okButton;
    public RelativeLayout detailLayout;
    public RecyclerView filterRecycler;
    public RecyclerView coverRecycler;
    public FxCategoryAdapter filterAdapter;
    public FxDetailAdapter subFilterAdapter;
    public TextView titleView;
    public ImageView detailBack;
    /**
     * Set by OK and Cancel so that onPause does not show the host's items a second time.
     */
    public boolean isFinish = false;
    /**
     * One entry per category, filled in onViewCreated; the art category is only added in Single
     * mode, so indexes here can differ from the resource table indexes.
     */
    public ArrayList<TextLine> categories = new ArrayList<>();
    /**
     * Tokens of the category open in the detail list; onItemClick returns early while this is
     * still null.
     */
    public List<Token> currentItems;
    /**
     * Category open in the detail list, or -1 before any category other than 0 has been opened.
     */
    public int selectedGroupIndex = -1;
    /**
     * Category that owns the selected item: copied from selectedGroupIndex on each item click,
     * restored by the back button, and stored as the cursor count on OK.
     */
    public int savedGroupIndex = 0;
    /**
     * Position in the owning category's token list, where 0 is the default token inserted first;
     * -1 means no item.
     */
    public int selectedIndex = -1;
    /**
     * Category to highlight in the category adapter; restored from the history cursor, otherwise
     * 0.
     */
    public int groupIndex = 0;
    /**
     * Strength given to new parameters: 1.0 for ordinary categories and 0.5 while the art category
     * is open.
     */
    public float intensity = 1.0f;
    public Token selectedItem;
    public boolean previewEnabled = false;

    public BackgroundStyle themeMode = BackgroundStyle.DEFAULT;
    public int accentColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    /**
     * When true, animateDetail only sets the loading state and starts no animation.
     */
    public boolean animationDisabled;
    public EditorMode editMode;

    /**
     * True while the art category is open; item clicks then go to applyArtFilter and the progress
     * is set to 50.
     */
    public boolean originFilter = false;
    /**
     * Set by applySketch; passed as the third toolbar flag and used as the seek bar lock for the
     * third art item.
     */
    public boolean artFilterActive = false;

    /**
     * Working layer stack passed to createItems; upsertParams updates the first layer of a type or
     * appends one, and outside Single mode filterSession.overlays holds this same list object.
     */
    public ArrayList<FilterParameters> filterParamsList = new ArrayList<>();
    /**
     * Parameters being edited; replaced by a copy of the session's current layer when history is
     * restored, and stored as the session's current layer on OK.
     */
    public FilterParameters currentParams = new FilterParameters();
    /**
     * Five fields of the restored layer; stays at its defaults when there is no history, so OK
     * then compares against a fresh FilterParameters.
     */
    public FilterParameters savedParams = new FilterParameters();
    /**
     * Its flipped flag is set true in Single mode and for art filters, false for LUT items in
     * other modes.
     */
    public RenderOptions filterOptions = new RenderOptions(false, false, false);

    public EditorView2 editorHost;
    public EditHistory filterSession;

    /**
     * Layers set up, in this order, when the art category is opened.
     */
    public FilterType[] originTypes = new FilterType[]{FilterType.SKETCH, FilterType.FOGGED};

    /**
     * Handles a tap in the detail list. Toolbar and progress are updated first, even if
     * currentItems is null. Then the art category goes to applyArtFilter, "ORIGIN" shows the
     * host's current items, and any other item becomes the LUT layer. Example: in Single mode with
     * stack [LUT, SKETCH], an item whose flags is D mutes SKETCH (intensity 0) and sets the LUT
     * layer's lut to D with the current intensity.
     */
    @Override
    public void onItemClick(int index, Token item) {
        selectedIndex = index;
        selectedItem = item;
        if (editorCallback != null) {
            if (originFilter) {
                ((EditorCallbacks) editorCallback).setProgress(50);
            } else {
                ((EditorCallbacks) editorCallback).setProgress(100);
            }
            ((EditorCallbacks) editorCallback).setToolbarState(selectedIndex != -1, false, artFilterActive);
        }
        if (currentItems == null) {
            return;
        }
        // Marks the open category as owner of this selection, read by onItemSelected to restore
        // the highlight and by the back button and OK.
        savedGroupIndex = selectedGroupIndex;
        if (originFilter) {
            applyArtFilter(item);
        } else if (editorHost != null && item != null) {
            selectedItem = item;
            // "ORIGIN" restores the unfiltered image
            if (item.text != null && item.text.equals("ORIGIN")) {
                ItemProvider filterList = editorHost.getPaintState();
                if (filterList != null) {
                    final List<EditItem> paints = filterList.getItems();
                    editorHost.showItems(paints, true);
                }
            } else {
                ItemProvider filterList = editorHost.getPaintState();
                if (filterList != null) {
                    // flags holds the LUT drawable assigned in onViewCreated.
                    currentParams.setLut(item.flags);
                    currentParams.setIntensity(intensity);
                    currentParams.setFilterId(FilterType.LUT);

                    // Art layers are muted (intensity 0, useSketch false) rather than removed, so
                    // the stack keeps its layer count.
                    if (editMode == EditorMode.Single) {
                        resetParams(FilterType.FOGGED, FilterType.SKETCH, false);
                        filterOptions.flipped = true;
                    } else {
                        filterOptions.flipped = false;
                    }

                    upsertParams(FilterType.LUT, currentParams);
                    List<FilterTask> list = filterList.createItems(filterParamsList, filterOptions);
                    // One task is applied directly and several replace the host's data list; an
                    // empty list leaves the display as it is.
                    if (list.size() == 1) {
                        editorHost.applyFilter(list.get(0));
                    } else if (list.size() > 1) {
                        editorHost.setDataList(list);
                    }
                }

            }
        }
    }

    /**
     * Shows the paint state's current items again and then calls the host's showFragment with this
     * fragment; Cancel and onPause both end here.
     */
    public final void applyCurrentFilters() {
        if (editorHost != null) {
            ItemProvider filterList = editorHost.getPaintState();
            if (filterList != null) {
                final List<EditItem> paints = filterList.getItems();
                editorHost.showItems(paints, true);
            }
            editorHost.showFragment(this);
        }
    }

    /**
     * Handles a category tap. Index 0 opens no detail list: it shows the host's current items and,
     * when callbacks exist, clears the selection and resets intensity to 1. Other indexes show the
     * detail panel, load that category's tokens, restore the item highlight only when the category
     * owns the selection, set the title, and switch art mode on or off.
     */
    @Override
    public void onItemSelected(int index) {
        groupIndex = index;
        if (index == 0) {
            ItemProvider filterList = editorHost.getPaintState();
            if (filterList != null) {
                List<EditItem> paints = filterList.getItems();
                editorHost.showItems(paints, true);
            }
            if (editorCallback != null) {
                selectedIndex = -1;
                previewEnabled = true;
                intensity = 1.0f;
                ((EditorCallbacks) editorCallback).setToolbarState(false, false, artFilterActive);
                ((EditorCallbacks) editorCallback).setProgress(100);
                subFilterAdapter.setSelectedPosition(-1);
            }
            return;
        }
        coverRecycler.setVisibility(View.INVISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        filterRecycler.scrollToPosition(0);
        animateDetail(true);
        if (categories != null) {
            currentItems = categories.get(index).tokens;
            subFilterAdapter.setItems(currentItems);
        }
        if (subFilterAdapter != null) {
            if (index == savedGroupIndex) {
                subFilterAdapter.setSelectedPosition(selectedIndex);
            } else {
                subFilterAdapter.setSelectedPosition(-1);
            }
        }
        selectedGroupIndex = index;
        // lineIndex holds the string resource id taken from nameIds.
        String title = getResources().getString(categories.get(index).lineIndex);

        if ("BW".equals(title)) {
            titleView.setText(getResources().getString(R.string.editor_fx_black_white));
        } else {
            titleView.setText(title);
        }

        // The art category is recognised by its resolved title matching the filter_origin_art
        // string; an empty string never matches.
        String ART = getResources().getString(R.string.filter_origin_art);
        if (!TextUtils.isEmpty(ART) && ART.equals(title)) {
            originFilter = true;
            intensity = 0.5f;
            // Example: originTypes yields two fresh parameters, SKETCH then FOGGED, whose tasks
            // and parameter list go to the host together through setItems.
            List<FilterParameters> params = new ArrayList<>();
            for (FilterType type : originTypes) {
                FilterParameters param = new FilterParameters();
                param.setFilterId(type);
                params.add(param);
            }

            List<FilterTask> list = editorHost.getPaintState().createItems(params, filterOptions);
            editorHost.setItems(list, params);
        } else {
            originFilter = false;
            intensity = 1.0f;
        }
    }

    /**
     * Binds views, builds the categories, restores earlier filter state from the host's history
     * and only then creates the adapters, because the detail adapter starts with
     * categories.get(0).tokens and the category highlight uses the restored groupIndex.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        fxMainLayout = view.findViewById(R.id.editor_fx_main);
        cancelButton = view.findViewById(R.id.editor_fxCancel);
        okButton = view.findViewById(R.id.editor_fxOk);
        filterRecycler = view.findViewById(R.id.editor_fxRecyclerView);
        titleView = view.findViewById(R.id.editor_fxTitle);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        filterRecycler.setLayoutManager(layoutManager);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        coverRecycler = view.findViewById(R.id.editor_fxRecyclerView_cover);
        detailLayout = view.findViewById(R.id.editor_rl_detail);
        detailBack = view.findViewById(R.id.editor_detail_back);
        detailBack.setOnClickListener(this);

        int[] icons = FilterResources.INSTANCE.getORIGINAL_FILTER_ICONS();
        int[][] thumbnails = FilterResources.INSTANCE.getTHUMBNAIL_DRAWABLES();
        int[] nameIds = FilterResources.filterNameIds;
        int[] colors = FilterResources.INSTANCE.getCATEGORY_COLORS();
        String[] codes = FilterResources.INSTANCE.getCATEGORY_CODES();
        String[][] names = FilterResources.INSTANCE.getLUT_NAMES();
        int[][] drawables = FilterResources.INSTANCE.getDRAWABLES_BY_CATEGORY();

        // Reads the first twelve rows of each table; thumbnails[i].length sets the item count, so
        // the matching rows of names and drawables need at least that many entries.
        for (int i = 0; i < 12; i++) {
            TextLine category = new TextLine();
            category.width = icons[i];
            category.lineIndex = nameIds[i];
            category.height = colors[i];
            final List<Token> tokens = new ArrayList<>();
            for (int j = 0; j < thumbnails[i].length; j++) {
                Token item = new Token();
                item.start = thumbnails[i][j];
                // Builds a three-digit suffix: j = 0 gives codes[i] + "101", j = 8 gives "109", j
                // = 9 gives "110" and j = 10 gives "111".
                if (j < 9) {
                    item.separator = codes[i] + "10" + (j + 1);
                } else {
                    item.separator = codes[i] + "1" + (j + 1);
                }
                item.text = names[i][j];
                item.flags = drawables[i][j];
                item.end = colors[i];
                item.visible = true;
                tokens.add(item);
            }
            // Inserted after the loop, so table item j ends up at token index j + 1 and
            // selectedIndex counts this default entry.
            tokens.add(0, new Token(R.mipmap.fx_default, colors[i]));
            category.tokens = tokens;
            final int[] filterNames = thumbnails[i];
            // the art category is only offered in single-image mode
            if (nameIds[i] == R.string.filter_origin_art) {
                if (editMode == EditorMode.Single) {
                    categories.add(category);
                }
            } else {
                categories.add(category);
            }
        }

        if (editorHost != null) {
            EditHistory session = editorHost.getEffectPanel();
            if (session != null) {
                EditSession registry = session.getCurrent();
                // Start from copies of the layers of the current session, so edits update the
                // stack while the history keeps what was kept (Cancel shows it again).
                for (FilterParameters layer : registry.layers) {
                    filterParamsList.add(layer.copy());
                }
                // The latest FILTERS session holds the cursor and layer saved by OK in an earlier
                // visit.
                EditSession currentFilter = session.findLatestOf(EditType.FILTERS);
                HistoryCursor info = currentFilter.cursor;
                // With a cursor, count and lastIndex restore the category and item, savedParams
                // gets the five compared fields, and currentParams becomes a copy so edits leave
                // the stored layer unchanged.
                if (info != null) {
                    groupIndex = info.getCount();
                    savedGroupIndex = groupIndex;
                    selectedIndex = info.getLastIndex();
                    FilterParameters param = currentFilter.currentLayer;
                    if (param != null) {
                        savedParams.setIntensity(param.getIntensity());
                        savedParams.setFilterId(param.getFilterId());
                        savedParams.setUseSketch(param.getUseSketch());
                        savedParams.setColorSketch(param.getColorSketch());
                        savedParams.setLut(param.getLut());
                        currentParams = param.copy();
                    }
                    // Bounds are checked because the stored indexes may not fit this list; on a
                    // miss selectedItem stays null.
                    if (groupIndex >= 0 && groupIndex < categories.size()) {
                        TextLine line = categories.get(groupIndex);
                        if (line != null) {
                            List<Token> items = line.tokens;
                            if (items != null) {
                                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                                    selectedItem = items.get(selectedIndex);
                                }
                            }
                        }
                    }
                } else {
                    // Without a cursor the host gets tasks for a single default LUT layer, and
                    // both parameter objects keep their defaults.
                    List<FilterParameters> params = new ArrayList<>();
                    FilterParameters param = new FilterParameters();
                    param.setFilterId(FilterType.LUT);
                    params.add(param);
                    List<FilterTask> list = editorHost.getPaintState().createItems(params, filterOptions);
                    editorHost.setItems(list, params);
                }
            }
        }

        final LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        coverRecycler.setLayoutManager(layoutManager1);
        filterAdapter = new FxCategoryAdapter(requireContext(), categories);
        coverRecycler.setAdapter(filterAdapter);
        filterAdapter.listener = this;
        subFilterAdapter = new FxDetailAdapter(getActivity(), categories.get(0).tokens);
        subFilterAdapter.mode = themeMode;
        subFilterAdapter.textColor = accentColor;
        filterRecycler.setAdapter(subFilterAdapter);
        subFilterAdapter.listener = this;

        if (editorHost != null) {
            // Callbacks are fetched only here, after the restore above, so the toolbar's first
            // flag reflects whether an item was restored.
            editorCallback = editorHost.getEditorUtils();
        }
        if (editorCallback != null) {
            ((EditorCallbacks) editorCallback).setToolbarState(selectedIndex != -1, false, artFilterActive);
            previewEnabled = true;
            ((EditorCallbacks) editorCallback).setProgress(100);
        }

        // Highlights the restored category, or 0 when nothing was restored.
        filterAdapter.setSelected(groupIndex);

        // Non-default themes use the colours chosen in onCreate for the background, buttons and
        // title, plus the white back icon.
        if (themeMode != BackgroundStyle.DEFAULT) {
            fxMainLayout.setBackgroundColor(backgroundColor);
            WordButtons.tint(cancelButton, accentColor);
            WordButtons.tint(okButton, accentColor);
            titleView.setTextColor(accentColor);
            detailBack.setImageResource(R.mipmap.ic_style_default_filter_back_white);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_fx, container, false);
    }

    /**
     * Handles Cancel, OK and the detail back button; Cancel and OK set isFinish before acting so
     * that onPause does nothing more.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_fxCancel) {
            isFinish = true;
            if (editorHost != null) {
                applyCurrentFilters();
            }
        } else if (id == R.id.editor_fxOk) {
            isFinish = true;
            if (editorHost != null) {
                ItemProvider filterList = editorHost.getPaintState();
                if (filterList != null) {
                    boolean needChange = false;
                    // All five fields are compared, intensity exactly. Example: saved LUT at
                    // intensity 1.0, then picking the third art item at 0.5 changes filter id and
                    // intensity, so the change is kept.
                    if (savedParams != null && currentParams != null && (savedParams.getIntensity() != currentParams.getIntensity()
                            || savedParams.getFilterId() != currentParams.getFilterId()
                            || savedParams.getLut() != currentParams.getLut()
                            || savedParams.getColorSketch() != currentParams.getColorSketch()
                            || savedParams.getUseSketch() != currentParams.getUseSketch())) {
                        needChange = true;
                    }
                    if (needChange) {
                        if (editorHost != null) {
                            // The cursor gets savedGroupIndex and selectedIndex, which
                            // onViewCreated reads back as count and lastIndex on the next visit;
                            // currentLayer and layers are the live objects, not copies.
                            EditSession layers = new EditSession();
                            layers.editType = EditType.FILTERS;
                            HistoryCursor info = new HistoryCursor();
                            FilterType oldType = currentParams.getFilterId();
                            info.setCount(savedGroupIndex);
                            info.setLastIndex(selectedIndex);
                            layers.cursor = info;
                            layers.currentLayer = currentParams;
                            layers.layers = filterParamsList;
                            editorHost.setRatio(layers);
                        }
                        List<EditItem> list = filterList.getItems();
                        editorHost.setList(list);
                    } else {
                        List<EditItem> list = filterList.getItems();
                        editorHost.showItems(list, true);
                    }
                }
                editorHost.showFragment(this);
            }
        } else if (id == R.id.editor_detail_back) {
            // Leaving the detail list moves the category highlight back to the category that owns
            // the selection.
            if (filterAdapter != null && filterAdapter.selected != savedGroupIndex) {
                filterAdapter.setSelected(savedGroupIndex);
            }
            titleView.setText(getResources().getString(R.string.fenvaro_filters));
            // With the default category and no item, the host's current items are shown again.
            if (savedGroupIndex == 0 && selectedIndex == -1 && editorHost != null) {
                ItemProvider filterList = editorHost.getPaintState();
                if (filterList != null) {
                    List<EditItem> list = filterList.getItems();
                    editorHost.showItems(list, true);
                }
            }
            animateDetail(false);
        }
    }

    /**
     * Sets loading on the callbacks, then runs a 250 ms fade together with a horizontal scale
     * about the centre: 0.3 to 1 when showing, 1 to 0 when hiding. Only the hide attaches
     * PanelAnimationListener, so whatever it does after hiding does not run while
     * animationDisabled is true. Callers set visibility before showing.
     */
    public final void animateDetail(final boolean show) {
        if (editorCallback != null) {
            ((EditorCallbacks) editorCallback).setLoading(true);
        }
        if (!animationDisabled) {
            AnimationSet animSet = new AnimationSet(true);
            if (show) {
                Animation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(250);
                animSet.addAnimation(alphaAnim);
                Animation scaleAnim = new ScaleAnimation(0.3f, 1f, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(250);
                animSet.addAnimation(scaleAnim);
                detailLayout.startAnimation(animSet);
            } else {
                Animation alphaAnim = new AlphaAnimation(1f, 0);
                alphaAnim.setDuration(250);
                animSet.addAnimation(alphaAnim);
                Animation scaleAnim = new ScaleAnimation(1f, 0, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(250);
                animSet.addAnimation(scaleAnim);
                scaleAnim.setAnimationListener(new PanelAnimationListener(this));
                detailLayout.startAnimation(animSet);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the callback reference so that later calls such as onPause skip toolbar and
        // loading updates.
        super.onDestroyView();
        if (editorCallback != null) {
            editorCallback = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (editorCallback != null) {
            ((EditorCallbacks) editorCallback).setLoading(false);
        }
        // Leaving the panel without OK or Cancel acts like Cancel.
        if (!isFinish) {
            applyCurrentFilters();
        }
    }

    /**
     * The host is taken only when the activity implements EditorView2. Theme, mode and effect
     * panel are read here, before onViewCreated uses editMode to filter categories; the white
     * theme picks its accent and background colours.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorView2) {
            editorHost = (EditorView2) activity;
        }
        if (editorHost != null) {
            themeMode = editorHost.getBackgroundStyle();
            editMode = editorHost.getCurrentMode();
            filterSession = editorHost.getEffectPanel();
        }
        if (themeMode == BackgroundStyle.WHITE) {
            accentColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Dispatches on the token text: ART_1 is a colour sketch, ART_2 a plain sketch, ART_3 a FOGGED
     * layer. Any other text, such as the default token, only changes selectedItem.
     */
    public final void applyArtFilter(Token token) {
        selectedItem = token;
        if (token != null) {
            switch (token.text) {
                case "ART_1":
                    applySketch(true);
                    break;
                case "ART_2":
                    applySketch(false);
                    break;
                case "ART_3":
                    if (editorCallback != null) {
                        PhotoEditorActivity activity = ((EditorCallbacks) editorCallback).activity;
                        // Locks the activity's seek bar when a sketch was applied earlier, and
                        // shows the bottom bar.
                        activity.seekBarLocked = artFilterActive;
                        activity.bottomBar.setVisibility(View.VISIBLE);
                    }
                    if (editorHost != null) {
                        ItemProvider filterList = editorHost.getPaintState();
                        if (filterList != null) {
                            currentParams.setIntensity(intensity);
                            currentParams.setUseSketch(false);
                            currentParams.setFilterId(FilterType.FOGGED);
                            // LUT and SKETCH layers are muted with useSketch false before the
                            // FOGGED layer is merged.
                            resetParams(FilterType.LUT, FilterType.SKETCH, false);
                            upsertParams(FilterType.FOGGED, currentParams);
                            filterOptions.flipped = true;
                            List<FilterTask> list = filterList.createItems(filterParamsList, filterOptions);
                            if (list.size() == 1) {
                                editorHost.applyFilter(list.get(0));
                            } else if (list.size() > 1) {
                                editorHost.setDataList(list);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Marks art as active and enables the toolbar with the art flag, then merges a SKETCH layer
     * with the given colour flag after muting LUT and FOGGED layers with useSketch true.
     */
    public final void applySketch(boolean colorSketch) {
        artFilterActive = true;
        if (editorCallback != null) {
            ((EditorCallbacks) editorCallback).setToolbarState(true, false, true);
        }
        if (editorHost != null) {
            ItemProvider filterList = editorHost.getPaintState();
            if (filterList != null) {
                currentParams.setIntensity(intensity);
                currentParams.setUseSketch(true);
                currentParams.setFilterId(FilterType.SKETCH);
                currentParams.setColorSketch(colorSketch);
                resetParams(FilterType.LUT, FilterType.FOGGED, true);
                upsertParams(FilterType.SKETCH, currentParams);
                filterOptions.flipped = true;

                List<FilterTask> list = filterList.createItems(filterParamsList, filterOptions);
                if (list.size() == 1) {
                    editorHost.applyFilter(list.get(0));
                } else if (list.size() > 1) {
                    editorHost.setDataList(list);
                }
            }
        }
    }

    /**
     * Applies the selected item as the LUT layer at the current intensity, as the LUT branch of
     * onItemClick does, but also clears useSketch; does nothing without a selection.
     */
    public final void applySelectedItem() {
        if (editorHost != null && selectedIndex != -1 && selectedItem != null) {
            ItemProvider filterList = editorHost.getPaintState();
            if (filterList != null) {
                currentParams.setLut(selectedItem.flags);
                currentParams.setIntensity(intensity);
                currentParams.setUseSketch(false);
                currentParams.setFilterId(FilterType.LUT);

                if (editMode == EditorMode.Single) {
                    resetParams(FilterType.FOGGED, FilterType.SKETCH, false);
                    filterOptions.flipped = true;
                } else {
                    filterOptions.flipped = false;
                }

                upsertParams(FilterType.LUT, currentParams);
                List<FilterTask> list = filterList.createItems(filterParamsList, filterOptions);
                if (list.size() == 1) {
                    editorHost.applyFilter(list.get(0));
                } else if (list.size() > 1) {
                    editorHost.setDataList(list);
                }
            }
        }

    }

    // Mutes the layers of the two given filter types
    public final void resetParams(FilterType type1, FilterType type2, boolean useSketch) {
        // Every matching layer stays in the list with intensity 0 and the given useSketch value.
        for (FilterParameters params : filterParamsList) {
            if (params.getFilterId() == type1 || params.getFilterId() == type2) {
                params.setIntensity(0f);
                params.setUseSketch(useSketch);
            }
        }
    }

    // Updates the first layer of the given type, or appends the parameters when no layer of that type exists
    public final void upsertParams(FilterType type, FilterParameters params) {
        // Only the first layer of the type is changed, because of the break. Example: with
        // [LUT(a)], upserting SKETCH appends a copy, giving [LUT(a), SKETCH].
        if (DensityUtils.containsType(type, filterParamsList)) {
            for (FilterParameters filterParams : filterParamsList) {
                if (filterParams.getFilterId() == type) {
                    filterParams.setFilterId(type);
                    filterParams.setLut(params.getLut());
                    filterParams.setUseSketch(params.getUseSketch());
                    filterParams.setColorSketch(params.getColorSketch());
                    filterParams.setIntensity(params.getIntensity());
                    break;
                }
            }
        } else {
            // A copy is stored, so later changes to currentParams, including its filter id, do
            // not change this layer.
            filterParamsList.add(params.copy());
        }
        // Outside Single mode the session's overlays then refer to this same list, so later edits
        // to it reach the session too.
        if (editorHost != null && filterSession != null) {
            EditorMode mode = editorHost.getCurrentMode();
            if (mode != EditorMode.Single) {
                filterSession.overlays = filterParamsList;
            }
        }
    }
}
