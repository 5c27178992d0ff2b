/*
 * Shows poster collage layouts as a horizontal strip of covers to pick from, and can slide the
 * strip out of view. Arguments read in onCreate fix the image size, the mode and the first
 * selection. onViewCreated wires the adapter, takes layouts from the hosting PhotoEditorActivity
 * or a LayoutViewModel, and observes the stored poster entries for groupName. PosterLoadTask turns
 * mediaList and templateList into PosterCover items. selectedPosition and selectPath are kept in
 * step through indexOfPath, applySelection and selectItem, which report the chosen layout through
 * the PosterPanelCallback cast of listener, and the shop sends a new selection back through
 * onActivityResult.
 */
package editor.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.dao.DownloadDbManager;
import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.dao.StickerViewModel;
import app.database.entity.BackgroundLayout;
import app.database.entity.LayoutItem;
import app.editor.contract.EditorView2;
import app.editor.contract.PosterListener;
import app.editor.viewmodel.LayoutViewModel;
import app.shape2.LayoutPageCollection;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.stickershop.activity.PosterShopActivity;
import editor.adapter.PosterCoverAdapter;
import poster.PosterCover;
import poster.PosterLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Poster collage layout panel.
 */
public class PosterFragment extends Fragment implements View.OnClickListener, PosterCoverAdapter.OnCoverSelectListener {

    /**
     * Built over the layouts list. PosterLoadTask refills its items and sets both selected and
     * lastSelected from selectedPosition.
     */
    public PosterCoverAdapter adapter;

    public RecyclerView posterRecycler;
    public LinearLayout bgLayout;
    public AppCompatImageView shopButton;
    public AppCompatImageView dragButton;
    public LinearLayoutCompat posterMain;
    public RelativeLayout coverTop;
    public LinearLayoutCompat shopLayout;


    public PosterListener listener;
    public EditorView2 host;

    /**
     * Read from the arguments and used as the suffix of groupName, so size 4 gives the group
     * posterCollage4.
     */
    public int posterImageSize;
    /**
     * -1 means no selection. onPostExecute turns -1 into 0 and then selects the first cover.
     */
    public int selectedPosition = -1;
    /**
     * The thumbnail path of the chosen layout. indexOfPath matches it against LayoutItem.localPath
     * to recover the position.
     */
    public String selectPath;
    public String groupName;

    public ArrayList<PosterCover> layouts = new ArrayList<>();

    /**
     * Raw list whose elements are cast to BackgroundLayout wherever they are read.
     */
    @SuppressWarnings("rawtypes")
    public ArrayList mediaList = new ArrayList();
    public StickerRepository posterDataSource;
    /**
     * Shares positions with mediaList: PosterLoadTask pairs media entry i with valueAt(i).
     */
    public LayoutPageCollection<PosterLayout> templateList = null;
    public ValueAnimator posterAnimator;

    /**
     * Set when a shop result or a missing file needs the covers re-resolved. While it is true,
     * onResume skips its file check, and onPostExecute clears it after applying selectPath.
     */
    public boolean needsRefresh = false;

    public EditorView2.BackgroundStyle themeMode = EditorView2.BackgroundStyle.DEFAULT;
    public int bgColor = Color.WHITE;

    /**
     * Starts true. hidePanel animates only while it is true, and togglePanel uses it to pick a
     * direction.
     */
    public boolean panelHidden = true;
    /**
     * Set when the shop returned only selectPath, so that onPostExecute runs the lookup and
     * applySelection once more.
     */
    public boolean usedSelectPath = false;
    public boolean rtl = false;
    public boolean initialLoad = false;
    public boolean immersiveStatusBar = false;

    public boolean multipleMode = false;

    public static final int DEFAULT_POSITION = 0;
    public boolean domestic = false;
    public boolean loadingMedia = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FragmentActivity activity = getActivity();
        if (activity instanceof EditorView2) {
            host = (EditorView2) activity;
        }
        final Bundle bundle = getArguments();
        if (bundle != null) {
            selectedPosition = bundle.getInt("layoutSelectPosition");
            selectPath = bundle.getString("key_select_path");
            posterImageSize = bundle.getInt("posterImageSize");
            initialLoad = bundle.getBoolean("layoutInitLoad");

            multipleMode = bundle.getBoolean("isNewMultiple");
            groupName = "posterCollage" + posterImageSize;

            immersiveStatusBar = bundle.getBoolean("isImmersiveStatusBar", false);
            domestic = getArguments().getBoolean("key_is_domestic", false);
        }
        if (host != null) {
            themeMode = host.getBackgroundStyle();
        }
        // bgColor starts as Color.WHITE and changes only in white mode. onViewCreated paints it
        // onto bgLayout only when the style is not DEFAULT.
        if (themeMode == EditorView2.BackgroundStyle.WHITE) {
            getResources().getColor(R.color.editor_white_mode_color);
            bgColor = getResources().getColor(R.color.editor_white);
        } else {
            getResources().getColor(R.color.editor_colorPrimary);
        }
        // Only an Arabic locale turns on rtl, which makes selectItem scroll to one cover before
        // the chosen one.
        if (Locale.getDefault().getLanguage() != null && Locale.getDefault().getLanguage().trim().equals("ar")) {
            rtl = true;
        }
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Multiple mode uses its own layout, whose cover header is hidden and whose shop row is
        // shown in onViewCreated.
        if (multipleMode) {
            return inflater.inflate(R.layout.editor_fragment_poster_cover_multiple, container, false);
        } else {
            return inflater.inflate(R.layout.editor_fragment_poster_cover, container, false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs only with a selection inside mediaList and no refresh already pending from
        // onActivityResult or PosterLoadTask.
        if (mediaList != null && selectedPosition < mediaList.size() && !needsRefresh) {
            // At position 0 there is nothing to reset, since 0 is the fallback selection.
            if (selectedPosition > 0) {
                // Downloaded layouts whose file is gone are updated in the background and the selection resets.
                boolean needsRefresh = false;
                for (int i = 0; i < mediaList.size(); i++) {
                    final BackgroundLayout backgroundLayout = (BackgroundLayout) mediaList.get(i);
                    String finalSource = backgroundLayout.localPath;
                    // Only posterType 2 entries with a local path are checked. For each missing
                    // file, the database update is posted to a new thread and not awaited.
                    if (!TextUtils.isEmpty(finalSource) && backgroundLayout.posterType == 2) {
                        File file = new File(finalSource);
                        if (!file.exists()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (posterDataSource != null) {
                                        ((MaterialDaoImpl) posterDataSource).updatePosterSticker(backgroundLayout);
                                    }
                                }
                            }).start();
                            needsRefresh = true;
                        }
                    }
                }
                if (needsRefresh) {
                    selectedPosition = 0;
                    if (adapter != null) {
                        adapter.selected = 0;
                        // The old lastSelected is redrawn before it is overwritten, so its border
                        // payload is cleared and cover 0 gets the border. Assigning first would
                        // redraw cover 0 twice and leave the previous cover unrefreshed.
                        adapter.notifyItemChanged(0, R.id.editor_splicing_cover_border);
                        adapter.notifyItemChanged(adapter.lastSelected, R.id.editor_splicing_cover_border);
                        adapter.lastSelected = adapter.selected;
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        shopButton = view.findViewById(R.id.editor_poster_shop);
        posterRecycler = view.findViewById(R.id.editor_poster_recycler);
        shopButton.setOnClickListener(this);
        posterMain = view.findViewById(R.id.poster_main);
        bgLayout = view.findViewById(R.id.ll_poster_bg);
        dragButton = view.findViewById(R.id.iv_poster_drag);
        dragButton.setOnClickListener(this);
        coverTop = view.findViewById(R.id.rl_poster_cover_top);
        shopLayout = view.findViewById(R.id.ll_poster_shop);
        shopLayout.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        posterRecycler.setLayoutManager(layoutManager);
        if (host != null) {
            listener = host.getAdjustPanel();
            // Casts the adjust panel to PosterPanelCallback to reuse layouts cached on its
            // activity. Only when none are cached is LayoutViewModel asked for them by size and
            // domestic flag.
            templateList = ((PhotoEditorActivity.PosterPanelCallback) listener).activity.posterLayouts;
            if (templateList == null) {
                LayoutViewModel viewModel = new ViewModelProvider(this).get(LayoutViewModel.class);
                viewModel.loadPosterLayouts(posterImageSize, (domestic)).observe(getViewLifecycleOwner(), new PosterLayoutListObserver(this));
            }
        }
        adapter = new PosterCoverAdapter(getActivity(), layouts, multipleMode);
        posterRecycler.setAdapter(adapter);
        // Lets cover picks from the adapter reach this fragment through OnCoverSelectListener.
        adapter.listener = this;
        posterDataSource = DownloadDbManager.getInstance(getActivity()).getDao();
        // Observes the stored poster entries for groupName for the view's lifetime and hands them
        // to DataObserver.
        ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(StickerViewModel.class).getPosterStickers(groupName).observe(getViewLifecycleOwner(), new DataObserver(this));

        if (themeMode != EditorView2.BackgroundStyle.DEFAULT) {
            bgLayout.setBackgroundColor(bgColor);
            shopButton.setColorFilter(getResources().getColor(R.color.editor_white_mode_free_bg_color));
            dragButton.setImageResource(R.drawable.editor_drag_white);
        } else {
            dragButton.setImageResource(R.drawable.editor_drag_default);
        }

        // In multiple mode the shop is reached through shopLayout instead of the header's
        // shopButton.
        if (multipleMode) {
            coverTop.setVisibility(View.GONE);
            shopLayout.setVisibility(View.VISIBLE);
            shopButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // 33 is the request code onClick passes when it opens PosterShopActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == 33) {
            String tempSelectPath = data.getStringExtra("posterPath");
            String storePath = data.getStringExtra("selectPath");
            selectPath = tempSelectPath;
            // posterPath wins. The result's selectPath is only a fallback, used when posterPath is
            // empty and selectPath is not.
            if (TextUtils.isEmpty(tempSelectPath) && !TextUtils.isEmpty(storePath)) {
                usedSelectPath = true;
                selectPath = storePath;
            }
            // The index is looked up from posterPath alone. A fallback-only result therefore gives
            // -1, applySelection does nothing, and the lookup waits for onPostExecute through
            // usedSelectPath.
            selectedPosition = indexOfPath(tempSelectPath);
            needsRefresh = true;
            applySelection(tempSelectPath);
            if (selectedPosition >= 0) {
                posterRecycler.scrollToPosition(selectedPosition);
            }
        }

    }

    public final void applySelection(String path) {
        // Needs a listener and a resolved position. The adapter's highlight moves even when the
        // layout cannot be reported.
        if ((listener != null) && (selectedPosition != -1)) {
            adapter.selected = selectedPosition;
            adapter.lastSelected = selectedPosition;
            adapter.notifyDataSetChanged();
            // The cover is reported only when the position lies inside layouts and both the path
            // and the cover's layout exist.
            if ((layouts != null) && (selectedPosition < layouts.size())) {
                PosterCover cover = layouts.get(selectedPosition);
                PosterLayout posterLayout = cover.layout;
                if (!TextUtils.isEmpty(path) && (posterLayout != null)) {
                    ((PhotoEditorActivity.PosterPanelCallback) listener).onLayoutSelected(posterLayout, path, selectedPosition);
                }
            }
        }
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        // The header icon and the multiple-mode shop row both open the shop, passing the current
        // position, groupName, selectPath and style as extras.
        if (id == R.id.editor_poster_shop || id == R.id.ll_poster_shop) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), PosterShopActivity.class);
                intent.putExtra("selectPosition", selectedPosition);
                intent.putExtra("groupName", groupName);
                intent.putExtra("selectPath", selectPath);
                intent.putExtra("isImmersiveStatusBar", immersiveStatusBar);
                intent.putExtra("key_shop_style_type", PhotoEditorLauncher.defaultStyle);
                // The result arrives in onActivityResult under request code 33.
                startActivityForResult(intent, 33, null);
                getActivity().overridePendingTransition(R.anim.editor_slide_right_in, R.anim.editor_fragment_none);
            }
        } else if (id == R.id.iv_poster_drag) {
            PosterListener listener = this.listener;
            if (listener != null) {
                // Toggles the activity's posterLayoutFragment, which need not be this instance. Ignored
                // while the keyboard is shown.
                PhotoEditorActivity activity = ((PhotoEditorActivity.PosterPanelCallback) listener).activity;
                PosterFragment fragment = activity.posterLayoutFragment;
                if (fragment != null && !activity.isKeyboardShown) {
                    fragment.togglePanel(500);
                }
            }
        }
    }

    /**
     * Slides posterMain down by bgLayout's height over duration ms and blocks cover selection, so
     * a 240 px bgLayout animates translationY from 0 to 240. needChange decides whether
     * onPanelAnimationEnd is called, at the end of the animation or at once when nothing is
     * animated.
     */
    public final void hidePanel(int duration, boolean needChange) {
        // Animates only with a view and while panelHidden is true. Otherwise it falls to the
        // branch that only fires the callback.
        if (!(this.bgLayout == null || !this.panelHidden)) {
            int animateValue = this.bgLayout.getHeight();
            this.adapter.selectable = false;
            this.posterAnimator = ValueAnimator.ofFloat(0.0f, ((float) animateValue) * 1.0f);
            this.posterAnimator.setDuration((long) duration);
            this.posterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                    PosterFragment.this.posterMain.setTranslationY(((Float) valueAnimator.getAnimatedValue()).floatValue());
                }
            });
            this.posterAnimator.addListener(new Animator.AnimatorListener() {
                public final void onAnimationCancel(Animator animator) {
                }

                public final void onAnimationRepeat(Animator animator) {
                }

                public final void onAnimationStart(Animator animator) {
                }

                public final void onAnimationEnd(Animator animator) {
                    PosterListener posterListener = PosterFragment.this.listener;
                    if (posterListener != null && needChange) {
                        ((PhotoEditorActivity.PosterPanelCallback) posterListener).onPanelAnimationEnd();
                    }
                }
            });
            this.posterAnimator.start();
            // Flipped right after start, so a second call during the animation takes the else
            // branch.
            this.panelHidden = false;
            // dragButton stays selected while the strip is slid away; showPanel and togglePanel
            // clear it.
            this.dragButton.setSelected(true);
        } else if (this.listener != null && needChange) {
            ((PhotoEditorActivity.PosterPanelCallback) this.listener).onPanelAnimationEnd();
        }
    }

    /**
     * Slides the panel back in over duration ms and makes covers selectable again; a panel already
     * shown, or one without its view, stays as it is.
     */
    public final void showPanel(int duration) {
        if (this.panelHidden || this.bgLayout == null) {
            return;
        }
        int animateValue = this.bgLayout.getHeight();
        this.adapter.selectable = true;
        // Starts from bgLayout's current height, not from the value the hiding animation ended at.
        this.posterAnimator = ValueAnimator.ofFloat(((float) animateValue) * 1.0f, 0.0f);
        this.posterAnimator.setDuration((long) duration);
        this.posterAnimator.addUpdateListener(new TranslationListener(this));
        this.posterAnimator.start();
        this.panelHidden = true;
        this.dragButton.setSelected(false);
    }

    /**
     * Reverses hidePanel. duration applies only when hiding; showing always takes 500 ms and makes
     * covers selectable again.
     */
    public final void togglePanel(int duration) {
        // In this state the strip slides away using duration, with no end callback.
        if (this.panelHidden) {
            hidePanel(duration, false);
            return;
        }
        if (this.bgLayout != null) {
            int animateValue = this.bgLayout.getHeight();
            this.adapter.selectable = true;
            this.posterAnimator = ValueAnimator.ofFloat(((float) animateValue) * 1.0f, 0.0f);
            // Fixed at 500 ms, whatever duration was passed.
            this.posterAnimator.setDuration(500);
            this.posterAnimator.addUpdateListener(new TranslationListener(this));
            this.posterAnimator.start();
            this.panelHidden = true;
            this.dragButton.setSelected(false);
        }
    }

    /**
     * Builds covers from mediaList in the background, then fills layouts, applies the selection
     * and refreshes the adapter on the main thread.
     */
    public final class PosterLoadTask extends AsyncTask<String, Void, String> {

        /**
         * Filled on the worker thread and copied into layouts only in onPostExecute, on the main
         * thread.
         */
        private final ArrayList<PosterCover> loaded = new ArrayList<>();

        @Override
        public final String doInBackground(String... strings) {
            // Marks the load as started.
            loadingMedia = true;
            for (int i = 0; i < mediaList.size(); i++) {
                BackgroundLayout backgroundPoster = (BackgroundLayout) mediaList.get(i);
                // A posterType 2 entry whose local file is gone becomes type 1 with progress and
                // downloadState 0, so the loop below makes no cover of it. needsRefresh makes
                // onPostExecute apply the selection again.
                if (!(backgroundPoster.posterType != 2 || TextUtils.isEmpty(backgroundPoster.localPath))) {
                    File file = new File(backgroundPoster.localPath);
                    if (!file.exists()) {
                        needsRefresh = true;
                        backgroundPoster.posterType = 1;
                        backgroundPoster.progress = 0;
                        backgroundPoster.downloadState = 0;
                        mediaList.set(i, backgroundPoster);
                    }
                }
            }
            if (mediaList != null) {
                for (int i=0; i<mediaList.size(); i++) {
                    final BackgroundLayout backgroundPoster = (BackgroundLayout) mediaList.get(i);
                    final int kind = backgroundPoster.posterType;
                    // Only types 0 and 2 with a local path become covers. An entry with no layout
                    // at the same index in templateList is dropped, and no cover is built while
                    // templateList is null.
                    if ((kind == 0 || kind == 2) && !TextUtils.isEmpty(backgroundPoster.localPath)) {
                        LayoutPageCollection<PosterLayout> resource = templateList;
                        if (resource != null) {
                            // Covers keep mediaList order but leave no gaps: media of types 0, 1,
                            // 2 yield covers from indices 0 and 2, at cover positions 0 and 1.
                            PosterLayout posterLayout = resource.valueAt(i);
                            if (posterLayout != null) {
                                PosterCover cover = new PosterCover();
                                StringBuilder sbsbPath = new StringBuilder();
                                sbsbPath.append("file:///android_asset/editor_poster/layouts");
                                sbsbPath.append(posterLayout.folder);
                                sbsbPath.append("/");
                                sbsbPath.append(posterLayout.file);
                                // The asset URI joins the fixed prefix, folder, a slash and file.
                                cover.path = sbsbPath.toString();
                                cover.source = backgroundPoster.thumbPath;
                                cover.layout = posterLayout;
                                cover.item = backgroundPoster;
                                cover.type = backgroundPoster.posterType;
                                loaded.add(cover);
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            if (layouts != null) {
                layouts.clear();
                layouts.addAll(loaded);
            }
            // Resolved again against the new cover list, since dropped entries shift the
            // positions.
            if (!TextUtils.isEmpty(selectPath)) {
                selectedPosition = indexOfPath(selectPath);
            }
            // A pending refresh or a fallback shop path forces one applySelection and clears both
            // flags. A path not in the list gives -1, which applySelection ignores.
            if (needsRefresh || usedSelectPath) {
                usedSelectPath = false;
                selectedPosition = indexOfPath(selectPath);
                needsRefresh = false;
                applySelection(selectPath);
            }
            boolean selectFirst = false;
            // When selectPath is not found, the -1 becomes 0, so cover 0 is highlighted and
            // selectFirst below reports it and folds the strip.
            if (selectedPosition == -1) {
                selectedPosition = 0;
                selectFirst = true;
            }
            if (layouts != null) {
                adapter.selected = selectedPosition;
                adapter.lastSelected = selectedPosition;
                adapter.items.clear();
                adapter.items.addAll(layouts);
                adapter.notifyDataSetChanged();
            }
            posterRecycler.scrollToPosition(selectedPosition);
            // Runs on the first load (initialLoad from the arguments) or when no cover matched.
            // initialLoad is cleared so that later reloads leave the strip as it is.
            if (selectFirst || initialLoad) {
                initialLoad = false;
                // Guards a position past the cover list before reading the selected cover.
                if (layouts != null && selectedPosition < layouts.size()) {
                    selectItem(selectedPosition, layouts.get(selectedPosition));
                }
                // The panel folds away by itself only in single mode.
                if (!multipleMode) {
                    // Slides away over 200 ms with no end callback.
                    hidePanel(200, false);
                }
            }
        }
    }

    /**
     * Returns the index of the first cover whose item local path equals path. Returns -1 for an
     * empty path or no match.
     */
    public final int indexOfPath(String path) {
        // Compares against item.localPath, the same field selectItem copies into selectPath, so a
        // path set there resolves as long as that cover stays in the list.
        for (int i = 0; i < layouts.size(); i++) {
            LayoutItem item = layouts.get(i).item;
            if (!TextUtils.isEmpty(path) && path.equals(item.localPath)) {
                return i;
            }
        }
        return -1;
    }

    public final void selectItem(int position, PosterCover cover) {
        // Stored even without a listener. The rest needs a listener and a position inside layouts.
        selectedPosition = position;
        if ((listener != null) && (layouts != null) && (position < layouts.size())) {
            selectPath = cover.item.localPath;
            final PosterLayout posterLayout = cover.layout;
            if ((selectPath != null) && (posterLayout != null)) {
                PhotoEditorActivity.PosterPanelCallback activity = (PhotoEditorActivity.PosterPanelCallback) listener;
                activity.onLayoutSelected(posterLayout, selectPath, position);
            }
            // With rtl, picking position 3 smooth-scrolls to 2, and position 0 never scrolls.
            if (selectedPosition >= 1) {
                if (rtl) {
                    posterRecycler.smoothScrollToPosition(selectedPosition - 1);
                }
            }
        }
    }
}
