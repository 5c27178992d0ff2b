package editor.ui;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

import java.util.ArrayList;

import app.database.entity.WatermarkLayout;
import app.editor.contract.EditorCallback;
import app.editor.contract.EditorView2;
import app.editor.layer.FreeSplicingLayer;
import app.editor.viewmodel.LayoutViewModel;
import app.layout.LayoutPageItem;
import app.shape2.LayoutPageCollection;
import editor.adapter.BottomLayoutAdapter;
import editor.adapter.CenterLayoutAdapter;
import editor.adapter.SplicingLayoutAdapter;
import editor.model.SplicingCover;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import splicing.SplicingLayout;

/**
 * The multi-photo editor's layout panel: a row of layouts over a row of tabs, sliding in and out
 * from the bottom. In mode 3 the row shows the splicing layouts for the photo count, in the poster
 * editor the posters for it, otherwise the free layout pages; a tapped layout is applied to the
 * editor. Tab 0 is the layout row, tabs 1 and
 * 2 open the host's border and ratio panels.
 */
public class EditorMainFragment extends Fragment implements CoroutineScope,
        CenterLayoutAdapter.OnLayoutSelectedListener,
        SplicingLayoutAdapter.OnSplicingLayoutClickListener,
        BottomLayoutAdapter.OnBottomItemListener {

    /** The request code of the splicing shop, as the splicing cover panel opens it. */
    public static final int REQUEST_CODE = 0x21;

    public static final int MODE_SPLICING = 3;
    private static final int TAB_BORDER = 1;
    private static final int TAB_RATIO = 2;
    private static final int[] TAB_TITLES = {R.string.layout_text, R.string.border_text, R.string.editor_aspectRatio};

    /** The host's callback (its align panel); null when the activity is not an EditorView2. */
    public EditorCallback editorCallback;
    public LinearLayout llLayoutsMain;
    public RecyclerView layoutRecycler;
    /** The poster editor's row: the poster panel's list, in place of the layout row. */
    public View posterRow;
    public CenterLayoutAdapter layoutAdapter;
    public SplicingLayoutAdapter splicingAdapter;
    /** The collage layouts' row, when the editor edits a collage. */
    public LayoutPageAdapter collageAdapter;
    public BottomLayoutAdapter tabAdapter;
    public int currentTab = 0;
    /** 3 shows the splicing layouts, any other value the free layout pages. */
    public int mode;
    /** The position of the layout the row marks as selected. */
    public int pendingIndex;
    /** The id of the splicing layout in use; -1 before any. */
    public int selectedLayoutId = -1;
    /** The splicing chosen before the editor opened (a shop item's "use"): applied once listed. */
    public String selectPath;
    /** The photo count: it picks the splicing layouts and their stored group "splicingCollage" + n. */
    public int splicingIndex;
    public String splicingKey;
    public LayoutPageCollection<SplicingLayout> splicingCollection;
    /** The splicing stickers shown, index k paired with splicingCovers' k. */
    public final ArrayList<WatermarkLayout> selectedStickers = new ArrayList<>();
    public final ArrayList<SplicingCover> splicingCovers = new ArrayList<>();
    /** The context the splicing stickers are loaded in. */
    public final CoroutineContext loadContext = Dispatchers.getMain();
    private final CoroutineScope scope = CoroutineScopeKt.MainScope();

    @NonNull
    @Override
    public CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorView2) {
            editorCallback = ((EditorView2) activity).getAlignPanel();
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            mode = arguments.getInt("mode");
            splicingIndex = arguments.getInt("imageSize");
            pendingIndex = arguments.getInt("layoutSelectPosition");
            selectPath = arguments.getString("key_select_path");
        }
        if (editorCallback != null) {
            SplicingLayout layout = ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).activity.selectedLayout;
            if (layout != null) {
                selectedLayoutId = layout.id;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_editor_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        llLayoutsMain = view.findViewById(R.id.ll_layouts_main);
        layoutRecycler = view.findViewById(R.id.editor_layouts_main_recycler);
        RecyclerView tabRecycler = view.findViewById(R.id.editor_layouts_main_tabs);
        layoutRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        tabRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));

        tabAdapter = new BottomLayoutAdapter(requireContext());
        for (int title : TAB_TITLES) {
            tabAdapter.getItems().add(title);
        }
        tabAdapter.setSelectedPosition(currentTab);
        tabAdapter.setListener(this);
        tabRecycler.setAdapter(tabAdapter);

        LayoutViewModel viewModel = new ViewModelProvider(this).get(LayoutViewModel.class);
        if (mode == MODE_SPLICING) {
            splicingAdapter = new SplicingLayoutAdapter(requireContext(), null);
            splicingAdapter.selectedIndex = pendingIndex;
            splicingAdapter.listener = this;
            layoutRecycler.setAdapter(splicingAdapter);
            // CollageObserver keeps the layouts and then loads their stickers.
            viewModel.loadSplicingLayouts(splicingIndex).observe(getViewLifecycleOwner(), new CollageObserver(this, 1));
        } else if (getActivity() instanceof PhotoEditorActivity && ((PhotoEditorActivity) getActivity()).editMode == EditorView2.EditorMode.Poster) {
            // The poster editor's row is the poster panel's list of the posters for the photo
            // count; a tap applies the poster there.
            PhotoEditorActivity activity = (PhotoEditorActivity) getActivity();
            layoutRecycler.setVisibility(View.GONE);
            posterRow = view.findViewById(R.id.editor_layouts_main_posters);
            posterRow.setVisibility(View.VISIBLE);
            Bundle bundle = new Bundle();
            bundle.putInt("posterImageSize", splicingIndex);
            bundle.putInt("layoutSelectPosition", activity.selectedLayoutPosition);
            bundle.putString("key_select_path", activity.selectPath);
            // the first poster list applies the chosen poster (a shop item's "use") once loaded
            bundle.putBoolean("layoutInitLoad", activity.layoutInitLoad);
            activity.layoutInitLoad = false;
            bundle.putBoolean("isNewMultiple", true);
            bundle.putBoolean("key_is_domestic", activity.domestic);
            PosterFragment posters = new PosterFragment();
            posters.setArguments(bundle);
            getChildFragmentManager().beginTransaction().replace(R.id.editor_layouts_main_posters, posters).commit();
        } else if (getActivity() instanceof PhotoEditorActivity && ((PhotoEditorActivity) getActivity()).collageLayer != null) {
            // The multiple mode edits a collage: its row is the collage layouts, as LayoutFragment lists them.
            PhotoEditorActivity activity = (PhotoEditorActivity) getActivity();
            collageAdapter = new LayoutPageAdapter(requireContext(), Glide.with(this).asDrawable().apply(new RequestOptions()));
            collageAdapter.listener = activity.getTranslationPanel();
            collageAdapter.layoutItems = activity.pendingImageList;
            collageAdapter.selectedIndex = pendingIndex;
            layoutRecycler.setAdapter(collageAdapter);
        } else {
            RequestOptions options = new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(20)));
            RequestBuilder<Drawable> request = Glide.with(this).asDrawable().apply(options);
            layoutAdapter = new CenterLayoutAdapter(requireContext(), request);
            layoutAdapter.selectedIndex = pendingIndex;
            layoutAdapter.listener = this;
            layoutRecycler.setAdapter(layoutAdapter);
            // EditorObserver hands the pages to layoutAdapter.
            viewModel.loadFreeLayouts(splicingIndex).observe(getViewLifecycleOwner(), new EditorObserver(this, 0));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CoroutineScopeKt.cancel(scope, null);
    }

    /**
     * Slides the panel up into view (open) or down by its height, over duration ms, from where it
     * stands.
     */
    public final void animatePanel(int duration, boolean open) {
        if (llLayoutsMain == null) {
            return;
        }
        float target = open ? 0f : llLayoutsMain.getHeight();
        ValueAnimator animator = ValueAnimator.ofFloat(llLayoutsMain.getTranslationY(), target);
        animator.setDuration(duration);
        animator.addUpdateListener(new PanelAnimatorUpdateListener(this, 0));
        animator.start();
    }

    /** Marks tab as the current one; the layout row shows only on tab 0. */
    public final void selectTab(int tab) {
        currentTab = tab;
        if (tabAdapter != null) {
            int previous = tabAdapter.getSelectedPosition();
            tabAdapter.setPreviousPosition(previous);
            tabAdapter.setSelectedPosition(tab);
            tabAdapter.notifyItemChanged(previous);
            tabAdapter.notifyItemChanged(tab);
        }
        if (posterRow != null) {
            posterRow.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        } else if (layoutRecycler != null) {
            layoutRecycler.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** A tab tap: border and ratio open the host's panels, the layout tab closes them. */
    @Override
    public void onBottomItemSelected(int position) {
        int previous = currentTab;
        selectTab(position);
        if (editorCallback == null) {
            return;
        }
        PhotoEditorActivity activity = ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).activity;
        // The host's openers toggle, so a second call closes the panel the previous tab opened.
        if (previous == TAB_BORDER || position == TAB_BORDER) {
            activity.categoryListener.onBorderClick();
        }
        if (previous == TAB_RATIO || position == TAB_RATIO) {
            activity.categoryListener.onRatioClick();
        }
    }

    /** Marks the layout at index as selected again, as after the host has reloaded its layouts. */
    public final void refresh(int index) {
        if (mode == MODE_SPLICING) {
            selectSplicingPosition(index);
        } else if (layoutAdapter != null && index >= 0 && index < layoutAdapter.getItemCount()) {
            int previous = layoutAdapter.selectedIndex;
            pendingIndex = index;
            layoutAdapter.selectedIndex = index;
            layoutAdapter.notifyItemChanged(previous);
            layoutAdapter.notifyItemChanged(index);
            layoutRecycler.scrollToPosition(index);
        }
    }

    /**
     * Marks the splicing layout at position and scrolls to it; a position outside the list is
     * ignored. The layout is not applied.
     */
    public final void selectSplicingPosition(int position) {
        if (position < 0 || position >= splicingCovers.size()) {
            return;
        }
        pendingIndex = position;
        selectedLayoutId = splicingCovers.get(position).layout.id;
        if (splicingAdapter != null) {
            int previous = splicingAdapter.selectedIndex;
            splicingAdapter.lastSelectedIndex = previous;
            splicingAdapter.selectedIndex = position;
            splicingAdapter.notifyItemChanged(previous);
            splicingAdapter.notifyItemChanged(position);
        }
        if (layoutRecycler != null) {
            layoutRecycler.smoothScrollToPosition(position);
        }
    }

    /** A splicing layout tap: it is marked and applied with its sticker's file. */
    @Override
    public void onItemClick(int position) {
        selectSplicingPosition(position);
        if (editorCallback == null || position < 0 || position >= splicingCovers.size()) {
            return;
        }
        PhotoEditorActivity activity = ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).activity;
        SplicingCover cover = splicingCovers.get(position);
        if (activity.doodleController != null) {
            PhotoEditorActivity.applySplicingLayout(activity, cover.layout, cover.item.localPath, position, true);
        }
    }

    /** A layout page tap: the page goes to the free layer, as the free layout panel applies it. */
    @Override
    public void onLayoutSelected(LayoutPageItem page, int position) {
        int previous = pendingIndex;
        pendingIndex = position;
        if (editorCallback != null && page != null) {
            PhotoEditorActivity activity = ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).activity;
            FreeSplicingLayer freeLayer = activity.categoryListeners;
            if (freeLayer != null) {
                activity.selectedLayoutPosition = position;
                freeLayer.setSplicing(page);
            }
        }
        layoutAdapter.notifyItemChanged(previous);
        layoutAdapter.notifyItemChanged(position);
    }
}
