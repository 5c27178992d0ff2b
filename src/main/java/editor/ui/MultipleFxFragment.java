/*
 * Runs the filter picker of the photo editor: a horizontal cover list of filter categories, a
 * detail list of the chosen category's items, and a strength seek bar. onCreate reads the host,
 * editor mode and edit history, and onViewCreated uses them to build the categories from the
 * FilterResources arrays and to restore the last filter selection from that history. Picking an
 * item writes currentState, merges it into editStates through upsertFilterState, and has the
 * host's item provider turn editStates into FilterTasks. One task goes to applyFilter and several
 * go to setDataList. Cancel shows the provider's items again, and OK runs commitFilters, which
 * records an EditSession only when currentState differs from savedState.
 */
package editor.ui;

import android.content.Context;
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;

import app.brush.RenderOptions;
import app.brush.TextLine;
import app.brush.Token;
import app.editor.EditHistory;
import app.editor.EditItem;
import app.editor.EditSession;
import app.editor.HistoryCursor;
import app.editor.contract.EditorUtils;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemProvider;
import app.edit.FilterTask;
import app.filter.FilterParameters;
import app.filter.base.FilterEffect;
import app.filter.resources.FilterResources;
import app.shape2.DensityUtils;
import editor.adapter.FxCategoryAdapter;
import editor.adapter.FxDetailAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.fenvaro.lib.photos.editor.widget.WordButtons;

public class MultipleFxFragment extends Fragment implements View.OnClickListener, FxCategoryAdapter.OnFxSelectListener, FxDetailAdapter.OnItemClickListener, SeekBar.OnSeekBarChangeListener
{
    public ConstraintLayout rootLayout;
    public TextView cancelButton;
    public TextView okButton;
    public TextView titleText;
    public RecyclerView fxRecycler;
    /**
     * Holds one TextLine per category kept by onViewCreated; the origin-art category is kept only
     * in Single editor mode, so positions here can differ from the resource array indices.
     */
    public ArrayList categories = new ArrayList();
    public FxCategoryAdapter categoryAdapter;
    public FxDetailAdapter detailAdapter;
    /**
     * Last non-zero category opened by onItemSelected; onItemClick copies it into savedCategory,
     * so a category only becomes saved once one of its items is chosen.
     */
    public int lastCategory = -1;
    /**
     * Category whose item is applied; it is restored from the history cursor's count and written
     * back there by commitFilters.
     */
    public int savedCategory = 0;
    /**
     * Position of the chosen item in the detail list, counting the default entry at position 0; -1
     * means nothing is chosen and keeps the seek bar disabled.
     */
    public int selectedIndex = -1;
    public int currentCategory = 0;
    public AppCompatSeekBar strengthSeekBar;
    public AppCompatTextView valueText;
    public RecyclerView coverRecycler;
    public ImageView detailBackButton;
    public RelativeLayout detailLayout;
    public EditorUtils controller;
    /**
     * When true, animateDetailPanel does nothing, so the detail panel shows and hides without
     * fading or scaling.
     */
    public boolean animationsDisabled;
    /**
     * Filter intensity in the range 0 to 1, taken from seek bar progress divided by 100; it is 0.5
     * for the origin-art category and 1.0 for the others.
     */
    public float strength = 1.0F;
    public EditorView2.EditorMode editMode;
    /**
     * Set just before a programmatic setProgress so that the next onStrengthChanged skips
     * re-enabling the seek bar; each onStrengthChanged call clears it again.
     */
    public boolean ignoreSeek = false;
    public EditorView2.BackgroundStyle themeMode;
    public int primaryColor;
    public int secondaryColor;
    public EditorView2 host;
    public List<Token> currentItems;
    public EditHistory editHistory;
    public boolean originMode;
    /**
     * Filter types for which onItemSelected creates default states when the origin-art category
     * opens.
     */
    public FilterEffect.FilterType[] kinds;
    /**
     * Working copy of the current session's filter layers; every apply path edits these entries
     * and then passes the whole list to createItems.
     */
    public ArrayList editStates;
    /**
     * Parameters being edited now; upsertFilterState copies them into editStates, and
     * commitFilters stores this object as the session's current layer.
     */
    public FilterParameters currentState;
    /**
     * Snapshot of the restored layer's fields, compared field by field in commitFilters to decide
     * whether anything changed.
     */
    public FilterParameters savedState;
    public Token selectedItem;
    /**
     * Its flipped flag is set on each apply path just before createItems: true for Single mode,
     * the default category and the art filters, and false for a LUT outside Single mode.
     */
    public RenderOptions filterOptions;

    public MultipleFxFragment()
    {
        // Defaults for the default background style; onCreate replaces both colors with resource
        // colors when the host uses the white style.
        this.themeMode = EditorView2.BackgroundStyle.DEFAULT;
        this.primaryColor = -16777216;
        this.secondaryColor = -1;
        this.originMode = false;
        this.kinds = new FilterEffect.FilterType[]{FilterEffect.FilterType.SKETCH, FilterEffect.FilterType.FOGGED};
        this.editStates = new ArrayList();
        this.currentState = new FilterParameters();
        this.savedState = new FilterParameters();
        this.filterOptions = new RenderOptions(false, false, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        androidx.fragment.app.FragmentActivity activity = this.getActivity();
        // Without an EditorView2 activity, host stays null and the mode, history and color setup
        // below is skipped.
        if (activity instanceof EditorView2)
        {
            this.host = (EditorView2)activity;
        }

        if (this.host != null)
        {
            this.themeMode = this.host.getBackgroundStyle();
            this.editMode = this.host.getCurrentMode();
            this.editHistory = this.host.getEffectPanel();
        }

        if (this.themeMode == EditorView2.BackgroundStyle.WHITE)
        {
            this.primaryColor = this.getResources().getColor(R.color.editor_white_mode_color);
            this.secondaryColor = this.getResources().getColor(R.color.editor_white);
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.editor_fragment_multiple_fx, container, false);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        if (this.controller != null)
        {
            // Drops the editor utilities reference; the seek bar updates that check controller for
            // null then no longer run.
            this.controller = null;
        }

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Needs onCreate to have run first, because editMode decides below whether the origin-art
        // category is shown.
        this.rootLayout = (ConstraintLayout)view.findViewById(R.id.editor_fx_main);
        this.cancelButton = (TextView)view.findViewById(R.id.editor_fxCancel);
        this.okButton = (TextView)view.findViewById(R.id.editor_fxOk);
        this.fxRecycler = (RecyclerView)view.findViewById(R.id.editor_fxRecyclerView);
        this.titleText = (TextView)view.findViewById(R.id.editor_fxTitle);
        LinearLayoutManager fxLayoutManager = new LinearLayoutManager(this.getActivity(), RecyclerView.HORIZONTAL, false);
        this.fxRecycler.setLayoutManager(fxLayoutManager);
        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.coverRecycler = (RecyclerView)view.findViewById(R.id.editor_fxRecyclerView_cover);
        this.detailLayout = (RelativeLayout)view.findViewById(R.id.editor_rl_detail);
        this.detailBackButton = (ImageView)view.findViewById(R.id.editor_detail_back);
        this.detailBackButton.setOnClickListener(this);
        this.strengthSeekBar = (AppCompatSeekBar)view.findViewById(R.id.editor_multiple_fx_seekbar);
        this.strengthSeekBar.setOnSeekBarChangeListener(this);
        this.valueText = (AppCompatTextView)view.findViewById(R.id.editor_multiple_fx_value);
        LinearLayoutCompat adjustLayout = (LinearLayoutCompat)view.findViewById(R.id.ll_layout_adjust);
        // Each of these arrays is indexed by category for the 12 categories built below, and each
        // inner array has one entry per item of its category.
        int[] coverIds = FilterResources.INSTANCE.getORIGINAL_FILTER_ICONS();
        int[][] iconIds = FilterResources.INSTANCE.getTHUMBNAIL_DRAWABLES();
        int[] titleIds = FilterResources.filterNameIds;
        int[] typeIds = FilterResources.INSTANCE.getCATEGORY_COLORS();
        String[] namePrefixes = FilterResources.INSTANCE.getCATEGORY_CODES();
        String[][] itemKeys = FilterResources.INSTANCE.getLUT_NAMES();
        int[][] lutIds = FilterResources.INSTANCE.getDRAWABLES_BY_CATEGORY();

        // Builds the categories; each one starts with a default entry.
        for (int category = 0; category < 12; ++category)
        {
            // TextLine fields are reused as plain holders: width keeps the cover icon, lineIndex
            // the title string id, and height the category color.
            TextLine line = new TextLine();
            line.width = coverIds[category];
            line.lineIndex = titleIds[category];
            line.height = typeIds[category];
            ArrayList<Token> tokens = new ArrayList<>();
            for (int index = 0; index < iconIds[category].length; ++index)
            {
                Token token = new Token();
                // Token fields are reused too: start holds the item icon, separator a name code,
                // text the LUT key, flags the LUT drawable, and end the category color.
                token.start = iconIds[category][index];
                // Keeps the number part at three digits: index 0 gives prefix+"101" and index 8
                // gives prefix+"109", while index 9 gives prefix+"1"+"10", which is "110".
                if (index < 9)
                {
                    token.separator = namePrefixes[category] + "10" + (index + 1);
                } else
                {
                    token.separator = namePrefixes[category] + "1" + (index + 1);
                }

                token.text = itemKeys[category][index];
                token.flags = lutIds[category][index];
                token.end = typeIds[category];
                token.visible = true;
                tokens.add(token);
            }

            int defaultIcon = R.mipmap.fx_default;
            int type = typeIds[category];
            // Inserted after the loop, so the default entry sits at position 0 and every resource
            // item moves one position later; selectedIndex counts positions in this shifted list.
            tokens.add(0, new Token(defaultIcon, type));
            line.tokens = tokens;
            // Compares the title string id, so the origin-art category is left out of the list
            // unless the editor is in Single mode.
            if (titleIds[category] == R.string.filter_origin_art)
            {
                if (this.editMode == EditorView2.EditorMode.Single)
                {
                    this.categories.add(line);
                }
            } else
            {
                this.categories.add(line);
            }
        }

        if (this.host != null)
        {
            EditHistory history = this.host.getEffectPanel();
            if (history != null)
            {
                EditSession session = history.getCurrent();
                // Copies each layer so that edits here do not change the stored session until
                // commitFilters records a new one; null layers stay null.
                for (Object layer : session.layers)
                {
                    this.editStates.add(layer != null ? ((FilterParameters) layer).copy() : null);
                }
                // The latest filter session's cursor holds the category index in its count and the
                // item position in its last index, matching what commitFilters writes.
                session = history.findLatestOf(EditHistory.EditType.FILTERS);
                if (session.cursor != null)
                {
                    this.savedCategory = this.currentCategory = session.cursor.getCount();
                    this.selectedIndex = session.cursor.getLastIndex();
                    if (session.currentLayer != null)
                    {
                        // savedState takes the fields one by one and currentState takes a separate
                        // copy, so changes to currentState show up as differences in
                        // commitFilters.
                        this.savedState.setIntensity(session.currentLayer.getIntensity());
                        this.savedState.setFilterId(session.currentLayer.getFilterId());
                        this.savedState.setUseSketch(session.currentLayer.getUseSketch());
                        this.savedState.setColorSketch(session.currentLayer.getColorSketch());
                        this.savedState.setLut(session.currentLayer.getLut());
                        this.currentState = session.currentLayer.copy();
                    }

                    // Finds the restored item again in the rebuilt categories, so the seek bar
                    // paths can re-apply it.
                    if (this.currentCategory >= 0 && this.selectedIndex >= 0)
                    {
                        this.selectedItem = ((TextLine)this.categories.get(this.currentCategory)).tokens.get(this.selectedIndex);
                    }
                } else
                {
                    // With no earlier filter selection, a single default LUT state is rendered and
                    // given to the host; this list is separate from editStates.
                    ArrayList states = new ArrayList();
                    FilterParameters lutState = new FilterParameters();
                    lutState.setFilterId(FilterEffect.FilterType.LUT);
                    states.add(lutState);
                    List<FilterTask> tasks = this.host.getPaintState().createItems(states, this.filterOptions);
                    this.host.setItems(tasks, states);
                }
            }
        }

        LinearLayoutManager coverLayoutManager = new LinearLayoutManager(this.getActivity(), RecyclerView.HORIZONTAL, false);
        this.coverRecycler.setLayoutManager(coverLayoutManager);
        Context context = this.getContext();
        ArrayList categoryList = this.categories;
        // The detail adapter starts with the first category's tokens, and onItemSelected swaps in
        // the chosen category's tokens later.
        this.categoryAdapter = new FxCategoryAdapter(context, categoryList);
        this.coverRecycler.setAdapter(this.categoryAdapter);
        this.categoryAdapter.listener = this;
        androidx.fragment.app.FragmentActivity activity = this.getActivity();
        TextLine firstLine = (TextLine)this.categories.get(0);
        List<Token> firstTokens = firstLine.tokens;
        this.detailAdapter = new FxDetailAdapter(activity, firstTokens);
        FxDetailAdapter adapter = this.detailAdapter;
        EditorView2.BackgroundStyle style = this.themeMode;
        int tint = this.primaryColor;
        adapter.mode = style;
        adapter.textColor = tint;
        this.fxRecycler.setAdapter(this.detailAdapter);
        this.detailAdapter.listener = this;
        if (this.host != null)
        {
            this.controller = this.host.getEditorUtils();
        }

        if (this.controller != null)
        {
            boolean enabled;
            // The seek bar is usable only when a restored item exists.
            if (this.selectedIndex == -1)
            {
                enabled = false;
            } else
            {
                enabled = true;
            }

            this.strengthSeekBar.setEnabled(enabled);
            // Set before setProgress(100) so the resulting onStrengthChanged call does not enable
            // the seek bar; 100 matches the default strength of 1.0.
            this.ignoreSeek = true;
            this.strengthSeekBar.setProgress(100);
            this.valueText.setText("100");
        }

        this.categoryAdapter.setSelected(this.currentCategory);
        // Any non-default background style gets the secondary background and the primary color on
        // the buttons, the title and a white back icon.
        if (this.themeMode != EditorView2.BackgroundStyle.DEFAULT)
        {
            this.rootLayout.setBackgroundColor(this.secondaryColor);
            WordButtons.tint(this.cancelButton, this.primaryColor);
            WordButtons.tint(this.okButton, this.primaryColor);
            this.titleText.setTextColor(this.primaryColor);
            this.detailBackButton.setImageResource(R.mipmap.ic_style_default_filter_back_white);
        }

    }

    @Override
    public final void onClick(View view)
    {
        int id = view.getId();
        // Cancel shows the provider's items again without touching history, and OK records the
        // change through commitFilters(false); both then pass this fragment to host.showFragment.
        if (id == R.id.editor_fxCancel)
        {
            if (this.host != null)
            {
                ItemProvider provider = this.host.getPaintState();
                if (provider != null)
                {
                    List<EditItem> items = provider.getItems();
                    this.host.showItems(items, true);
                }

                this.host.showFragment(this);
            }
        } else if (id == R.id.editor_fxOk)
        {
            if (this.host != null)
            {
                this.commitFilters(false);
                this.host.showFragment(this);
            }
        } else if (id == R.id.editor_detail_back)
        {
            // Back from the detail panel highlights the saved category again and restores the
            // general filters title.
            if (this.categoryAdapter != null && this.categoryAdapter.selected != this.savedCategory)
            {
                this.categoryAdapter.setSelected(this.savedCategory);
            }

            this.titleText.setText(this.getResources().getString(R.string.fenvaro_filters));
            // If no item was ever applied, meaning category 0 and no selection, the provider's
            // items are shown again before the panel closes.
            if (this.savedCategory == 0 && this.selectedIndex == -1 && this.host != null)
            {
                ItemProvider provider = this.host.getPaintState();
                if (provider != null)
                {
                    List<EditItem> items = provider.getItems();
                    this.host.showItems(items, true);
                }
            }

            this.animateDetailPanel(false);
        }

    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public final void onItemSelected(int position)
    {
        // Position 0 is the entry that clears filters; every other position opens that category's
        // detail panel.
        this.currentCategory = position;
        if (position != 0)
        {
            // INVISIBLE rather than GONE, so the cover list keeps its space while
            // the detail panel shows.
            this.coverRecycler.setVisibility(View.INVISIBLE);
            this.detailLayout.setVisibility(View.VISIBLE);
            this.fxRecycler.scrollToPosition(0);
            this.animateDetailPanel(true);
            if (this.categories != null)
            {
                this.currentItems = ((TextLine)this.categories.get(position)).tokens;
                this.detailAdapter.setItems(this.currentItems);
            }

            if (this.detailAdapter != null)
            {
                // The highlight comes back only when the category reopened is the one whose item
                // is applied; any other category opens with nothing selected.
                if (position == this.savedCategory)
                {
                    this.detailAdapter.setSelectedPosition(this.selectedIndex);
                } else
                {
                    this.detailAdapter.setSelectedPosition(-1);
                }
            }

            this.lastCategory = position;
            String title = this.getResources().getString(((TextLine)this.categories.get(position)).lineIndex);
            // A title of "BW" is swapped for the editor's own black-and-white string.
            if ("BW".equals(title))
            {
                this.titleText.setText(this.getResources().getString(R.string.editor_fx_black_white));
            } else
            {
                this.titleText.setText(title);
            }

            String originTitle = this.getResources().getString(R.string.filter_origin_art);
            // The origin-art category halves the strength and renders one default state per type
            // in kinds, here SKETCH and FOGGED, as new host items.
            if (!TextUtils.isEmpty(originTitle) && originTitle.equals(title))
            {
                this.originMode = true;
                this.strength = 0.5F;
                ArrayList states = new ArrayList();
                FilterEffect.FilterType[] types = this.kinds;
                int count = types.length;

                for(int index = 0; index < count; ++index)
                {
                    FilterEffect.FilterType type = types[index];
                    FilterParameters state = new FilterParameters();
                    state.setFilterId(type);
                    states.add(state);
                }

                List<FilterTask> tasks = this.host.getPaintState().createItems(states, this.filterOptions);
                this.host.setItems(tasks, states);
            } else
            {
                this.originMode = false;
                this.strength = 1.0F;
            }
        } else
        {
            ItemProvider provider = this.host.getPaintState();
            // Sets intensity to 0 for every LUT, FOGGED and SKETCH state instead of removing it,
            // so the states stay in editStates for later upserts.
            Iterator iterator = this.editStates.iterator();

            while(iterator.hasNext())
            {
                FilterParameters state = (FilterParameters)iterator.next();
                if (state.getFilterId() == FilterEffect.FilterType.LUT || state.getFilterId() == FilterEffect.FilterType.FOGGED || state.getFilterId() == FilterEffect.FilterType.SKETCH)
                {
                    state.setIntensity(0.0F);
                }
            }

            this.filterOptions.flipped = true;
            List<FilterTask> tasks = provider.createItems(this.editStates, this.filterOptions);
            // Exactly one task goes to applyFilter and more than one to setDataList; an empty list
            // changes nothing.
            if (tasks.size() == 1)
            {
                this.host.applyFilter(tasks.get(0));
            } else if (tasks.size() > 1)
            {
                this.host.setDataList(tasks);
            }

            if (this.controller != null)
            {
                // Resets the selection and strength; with selectedIndex just set to -1, the seek
                // bar always ends up disabled here.
                this.selectedIndex = -1;
                this.ignoreSeek = true;
                this.strength = 1.0F;
                this.strengthSeekBar.setProgress(100);
                this.valueText.setText("100");
                boolean enabled;
                if (this.selectedIndex == -1)
                {
                    enabled = false;
                } else
                {
                    enabled = true;
                }

                this.strengthSeekBar.setEnabled(enabled);
                this.detailAdapter.setSelectedPosition(-1);
            }
        }

    }

    @Override
    public final void onItemClick(int position, Token item)
    {
        // Changing the progress through setProgress fires onProgressChanged whenever the value
        // changes. That call updates strength and, in Single mode outside the origin-art category,
        // already applies the new item through applyCurrentFilter.
        this.selectedIndex = position;
        this.selectedItem = item;
        if (this.controller != null)
        {
            if (this.originMode)
            {
                this.strengthSeekBar.setProgress(50);
                this.valueText.setText("50");
            } else
            {
                this.strengthSeekBar.setProgress(100);
                this.valueText.setText("100");
            }

            this.strengthSeekBar.setEnabled(this.selectedIndex != -1);
        }

        if (this.currentItems != null)
        {
            // Saves the category now, so Back and commitFilters refer to the category of the item
            // just chosen.
            this.savedCategory = this.lastCategory;
            if (this.originMode)
            {
                this.applyFxItem(item);
            } else if (this.host != null && item != null)
            {
                this.selectedItem = item;
                // The "ORIGIN" key only shows the provider's current items again and leaves
                // editStates and currentState unchanged.
                if (item.text != null && item.text.equals("ORIGIN"))
                {
                    ItemProvider provider = this.host.getPaintState();
                    if (provider != null)
                    {
                        List<EditItem> items = provider.getItems();
                        this.host.showItems(items, true);
                    }
                } else
                {
                    ItemProvider provider = this.host.getPaintState();
                    if (provider != null)
                    {
                        // The LUT comes from the token's flags and the intensity from the current
                        // strength, for example 1.0 right after the seek bar is reset to 100.
                        this.currentState.setLut(item.flags);
                        this.currentState.setIntensity(this.strength);
                        this.currentState.setFilterId(FilterEffect.FilterType.LUT);
                        // In Single mode the FOGGED and SKETCH states are set to intensity 0, so
                        // only the LUT has an effect.
                        if (this.editMode == EditorView2.EditorMode.Single)
                        {
                            this.resetFilterStates(FilterEffect.FilterType.FOGGED, FilterEffect.FilterType.SKETCH, false);
                            this.filterOptions.flipped = true;
                        } else
                        {
                            this.filterOptions.flipped = false;
                        }

                        this.upsertFilterState(FilterEffect.FilterType.LUT, this.currentState);
                        List<FilterTask> tasks = provider.createItems(this.editStates, this.filterOptions);
                        if (tasks.size() == 1)
                        {
                            this.host.applyFilter(tasks.get(0));
                        } else if (tasks.size() > 1)
                        {
                            this.host.setDataList(tasks);
                        }
                    }
                }
            }
        }

    }

    /**
     * Re-applies the chosen LUT at the current strength, using the same steps as onItemClick but
     * also clearing useSketch; it does nothing until an item is selected.
     */
    public final void applyCurrentFilter()
    {
        if (this.host != null && this.selectedIndex != -1 && this.selectedItem != null)
        {
            ItemProvider provider = this.host.getPaintState();
            if (provider != null)
            {
                this.currentState.setLut(this.selectedItem.flags);
                this.currentState.setIntensity(this.strength);
                this.currentState.setUseSketch(false);
                this.currentState.setFilterId(FilterEffect.FilterType.LUT);
                if (this.editMode == EditorView2.EditorMode.Single)
                {
                    this.resetFilterStates(FilterEffect.FilterType.FOGGED, FilterEffect.FilterType.SKETCH, false);
                    this.filterOptions.flipped = true;
                } else
                {
                    this.filterOptions.flipped = false;
                }

                this.upsertFilterState(FilterEffect.FilterType.LUT, this.currentState);
                List<FilterTask> tasks = provider.createItems(this.editStates, this.filterOptions);
                if (tasks.size() == 1)
                {
                    this.host.applyFilter(tasks.get(0));
                } else if (tasks.size() > 1)
                {
                    this.host.setDataList(tasks);
                }
            }
        }

    }

    /**
     * Handles the origin-art items: ART_1 gives a color sketch, ART_2 a plain sketch and ART_3 a
     * fogged effect; any other key only updates selectedItem.
     */
    public final void applyFxItem(Token item)
    {
        this.selectedItem = item;
        if (item != null)
        {
            String key = item.text;
            switch (key)
            {
                case "ART_1":
                    this.applySketchFilter(true);
                    break;
                case "ART_2":
                    this.applySketchFilter(false);
                    break;
                case "ART_3":
                    if (this.host != null)
                    {
                        ItemProvider provider = this.host.getPaintState();
                        if (provider != null)
                        {
                            this.currentState.setIntensity(this.strength);
                            this.currentState.setUseSketch(false);
                            this.currentState.setFilterId(FilterEffect.FilterType.FOGGED);
                            // FOGGED is applied alone: the LUT and SKETCH states are set to
                            // intensity 0 before the fogged state is merged in.
                            this.resetFilterStates(FilterEffect.FilterType.LUT, FilterEffect.FilterType.SKETCH, false);
                            this.upsertFilterState(FilterEffect.FilterType.FOGGED, this.currentState);
                            this.filterOptions.flipped = true;
                            List<FilterTask> tasks = provider.createItems(this.editStates, this.filterOptions);
                            if (tasks.size() == 1)
                            {
                                this.host.applyFilter(tasks.get(0));
                            } else if (tasks.size() > 1)
                            {
                                this.host.setDataList(tasks);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Enables the seek bar, sets currentState to a SKETCH with the given color flag, and sets the
     * LUT and FOGGED states to intensity 0 with useSketch true.
     */
    public final void applySketchFilter(boolean colorSketch)
    {
        if (this.controller != null)
        {
            this.strengthSeekBar.setEnabled(true);
        }

        if (this.host != null)
        {
            ItemProvider provider = this.host.getPaintState();
            if (provider != null)
            {
                this.currentState.setIntensity(this.strength);
                this.currentState.setUseSketch(true);
                this.currentState.setFilterId(FilterEffect.FilterType.SKETCH);
                this.currentState.setColorSketch(colorSketch);
                this.resetFilterStates(FilterEffect.FilterType.LUT, FilterEffect.FilterType.FOGGED, true);
                this.upsertFilterState(FilterEffect.FilterType.SKETCH, this.currentState);
                this.filterOptions.flipped = true;
                List<FilterTask> tasks = provider.createItems(this.editStates, this.filterOptions);
                if (tasks.size() == 1)
                {
                    this.host.applyFilter(tasks.get(0));
                } else if (tasks.size() > 1)
                {
                    this.host.setDataList(tasks);
                }
            }
        }

    }

    /**
     * Runs when the touch is released; progress 75 gives strength 0.75.
     */
    public final void onStrengthCommitted(int progress)
    {
        this.strength = (float)progress / 100.0F;
        if (!this.originMode)
        {
            // Outside Single mode the LUT is applied only on release, because Single mode already
            // applies it on each change in onStrengthChanged.
            if (this.host.getCurrentMode() != EditorView2.EditorMode.Single)
            {
                this.applyCurrentFilter();
            }
        } else
        {
            // Origin-art items are re-applied only on release, at the new strength.
            this.applyFxItem(this.selectedItem);
        }

    }

    /**
     * Runs for every progress change, both from the user and from code.
     */
    public final void onStrengthChanged(int progress)
    {
        this.strength = (float)progress / 100.0F;
        if (!this.originMode)
        {
            if (this.host.getCurrentMode() == EditorView2.EditorMode.Single)
            {
                this.applyCurrentFilter();
            }
        }

        // ignoreSeek lets programmatic resets skip this step; the flag is cleared below so the
        // next change enables the bar again.
        if (this.controller != null && !this.ignoreSeek)
        {
            this.strengthSeekBar.setEnabled(this.selectedIndex != -1);
        }

        this.valueText.setText("" + progress);
        this.ignoreSeek = false;
    }

    /**
     * Both types are only set to intensity 0 and given the useSketch value; no state is removed,
     * and states of other types are not touched.
     */
    public final void resetFilterStates(FilterEffect.FilterType first, FilterEffect.FilterType second, boolean useSketch)
    {
        Iterator iterator = this.editStates.iterator();

        while(iterator.hasNext())
        {
            FilterParameters state = (FilterParameters)iterator.next();
            if (state.getFilterId() == first || state.getFilterId() == second)
            {
                state.setIntensity(0.0F);
                state.setUseSketch(useSketch);
            }
        }

    }

    /**
     * keepItems true skips the setList call after a change is recorded.
     */
    public final void commitFilters(boolean keepItems)
    {
        ItemProvider provider = this.host.getPaintState();
        if (provider != null)
        {
            // A history entry is only recorded when the filter state differs from the saved one.
            boolean changed;
            // Compares five fields; choosing the same item again at the same strength counts as
            // unchanged.
            if (this.savedState != null && this.currentState != null && (this.savedState.getIntensity() != this.currentState.getIntensity() || this.savedState.getFilterId() != this.currentState.getFilterId() || this.savedState.getLut() != this.currentState.getLut() || this.savedState.getColorSketch() != this.currentState.getColorSketch() || this.savedState.getUseSketch() != this.currentState.getUseSketch()))
            {
                changed = true;
            } else
            {
                changed = false;
            }

            if (changed)
            {
                if (this.host != null)
                {
                    // The cursor stores savedCategory and selectedIndex, which onViewCreated reads
                    // back; the session holds currentState and editStates themselves, not copies.
                    EditSession session = new EditSession();
                    session.editType = EditHistory.EditType.FILTERS;
                    HistoryCursor cursor = new HistoryCursor();
                    FilterEffect.FilterType filterType = this.currentState.getFilterId();
                    cursor.setCount(this.savedCategory);
                    cursor.setLastIndex(this.selectedIndex);
                    session.cursor = cursor;
                    session.currentLayer = this.currentState;
                    session.layers = this.editStates;
                    this.host.setRatio(session);
                }

                if (!keepItems)
                {
                    List<EditItem> items = provider.getItems();
                    this.host.setList(items);
                }
            } else
            {
                // With no change, the provider's items are shown again and no history entry is
                // added.
                List<EditItem> items = provider.getItems();
                this.host.showItems(items, true);
            }
        }

    }

    /**
     * When no state of this type exists, a copy of the source is stored, so later changes to
     * currentState do not change that entry. Otherwise the first matching entry gets its fields
     * copied.
     */
    public final void upsertFilterState(FilterEffect.FilterType type, FilterParameters source)
    {
        if (!DensityUtils.containsType(type, this.editStates))
        {
            this.editStates.add(source.copy());
        } else
        {
            Iterator iterator = this.editStates.iterator();

            while(iterator.hasNext())
            {
                FilterParameters state = (FilterParameters)iterator.next();
                if (state.getFilterId() == type)
                {
                    state.setFilterId(type);
                    state.setLut(source.getLut());
                    state.setUseSketch(source.getUseSketch());
                    state.setColorSketch(source.getColorSketch());
                    state.setIntensity(source.getIntensity());
                    break;
                }
            }
        }

        // Outside Single mode, each upsert also passes the updated states to the edit history's
        // overlays.
        if (this.host != null && this.editHistory != null && this.host.getCurrentMode() != EditorView2.EditorMode.Single)
        {
            this.editHistory.updateOverlays(this.editStates);
        }
    }

    public final void animateDetailPanel(boolean show)
    {
        if (!this.animationsDisabled)
        {
            // Both directions take 250 ms and scale only horizontally around the center: showing
            // fades in from 0.3 width, and hiding fades out down to zero width.
            AnimationSet set = new AnimationSet(true);
            ScaleAnimation scale;
            long duration;
            if (show)
            {
                AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
                duration = 250L;
                fadeIn.setDuration(duration);
                set.addAnimation(fadeIn);
                scale = new ScaleAnimation(0.3F, 1.0F, 1.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scale.setDuration(duration);
                set.addAnimation(scale);
                this.detailLayout.startAnimation(set);
            } else
            {
                AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
                duration = 250L;
                fadeOut.setDuration(duration);
                set.addAnimation(fadeOut);
                scale = new ScaleAnimation(1.0F, 0.0F, 1.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scale.setDuration(duration);
                set.addAnimation(scale);
                // The listener is attached to the scale part of the hide animation.
                scale.setAnimationListener(new FadeAnimationListener(this));
                this.detailLayout.startAnimation(set);
            }
        }

    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // fromUser is ignored, so programmatic setProgress calls run the same path as drags.
        this.onStrengthChanged(progress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
        // Committing on release uses the bar's final progress.
        this.onStrengthCommitted(seekBar.getProgress());
    }
}
