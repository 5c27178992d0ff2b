/*
 * Shows a horizontal strip of splicing layout covers, lets the user pick one, slide the strip
 * away, or open a shop screen. Stored layout records arrive through a StickerViewModel observer.
 * Records whose downloaded file has vanished are marked for download again, and a LoadPhotosTask
 * pairs each usable record with the activity's splicing layout at the same index to build the
 * cover list. When loading ends, it reconciles selectPosition, selectPath and lastPosition,
 * refreshes the adapter and applies the chosen layout to the activity. On the first load it does
 * this through a delayed handler message. The shop result and onResume feed back into the same
 * selection state.
 */
package editor.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.dao.DownloadDbManager;
import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.dao.StickerViewModel;
import app.database.entity.LayoutItem;
import app.database.entity.WatermarkLayout;
import app.editor.contract.EditorCallback;
import app.editor.contract.EditorView2;
import app.shape2.LayoutPageCollection;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.stickershop.activity.SplicingShopActivity;

import editor.adapter.SplicingCoverAdapter;
import editor.model.SplicingCover;
import splicing.SplicingLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplicingCoverFragment extends Fragment implements View.OnClickListener, SplicingCoverAdapter.OnSplicingSelectListener {

    public EditorView2 host;
    public EditorCallback listener;

    public RecyclerView recyclerView;
    public SplicingCoverAdapter adapter;
    public RelativeLayout mainLayout;

    public AppCompatImageView shopButton;
    public LinearLayout bgLayout;

    public ValueAnimator slideAnimator;
    public ArrayList<SplicingCover> items = new ArrayList<>();
    /**
     * Index into items; -1 means no cover matched selectPath.
     */
    public int selectPosition = -1;

    /**
     * Raw database records, before they are paired with layouts; LoadPhotosTask snapshots this
     * list.
     */
    public ArrayList<WatermarkLayout> fileItems = new ArrayList<>();
    /**
     * Set when a selection must be applied again once the next load finishes; onPostExecute
     * consumes it.
     */
    public boolean needsReload = false;
    /**
     * Set when the shop returned only a selectPath; onPostExecute consumes it together with
     * needsReload.
     */
    public boolean pathSelected = false;

    public EditorView2.BackgroundStyle themeMode = EditorView2.BackgroundStyle.DEFAULT;
    public int themeColor = 0xffffffff; //底部面板背景颜色
    public AppCompatImageView dragButton;
    /**
     * Slide state read by togglePanel, showPanel and hidePanel; it flips as soon as an animation
     * starts, not when it ends.
     */
    public boolean panelShown = true;
    public boolean rightToLeft = false;

    /**
     * Previous selection; a finished load re-applies a layout only when selectPosition differs
     * from it or forceReload is set.
     */
    public int lastPosition = 0;
    /**
     * True until the first LoadPhotosTask finishes; only that first finish uses the delayed
     * selection.
     */
    public boolean firstLoad = true;
    public boolean forceReload = false;
    private static final int MESSAGE_SELECT_ITEM = 1;

    public String selectPath;
    public LayoutPageCollection<SplicingLayout> splicingList;
    public boolean immersiveStatusBar = false;
    /**
     * Read from the arguments; it builds groupName and scales the first-load delay.
     */
    public int imageSize;
    public String groupName;
    public StickerRepository downloadManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorView2) {
            host = (EditorView2) activity;
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            firstLoad = true;
            selectPosition = arguments.getInt("layoutSelectPosition");
            boolean initLoad = arguments.getBoolean("layoutInitLoad");
            selectPath = arguments.getString("initSelectPath");
            arguments.getInt("deviceLevel");
            immersiveStatusBar = arguments.getBoolean("isImmersiveStatusBar", false);
            // A requested initial load forces one apply even if the position turns out unchanged.
            if (initLoad) {
                forceReload = true;
            }
            // Starting equal means that, without forceReload, the first load applies nothing
            // unless the selection moves.
            lastPosition = selectPosition;
            imageSize = arguments.getInt("splicingImageSize");
            // For example, an imageSize of 3 gives "splicingCollage3", which is used both for the
            // database query and for the shop intent.
            groupName = "splicingCollage" + imageSize;
        }

        if (host != null) {
            themeMode = host.getBackgroundStyle();
        }
        // Only WHITE mode sets the panel color here; other styles keep the initial value.
        if (themeMode == EditorView2.BackgroundStyle.WHITE) {
            getResources().getColor(R.color.editor_white_mode_color);
            themeColor = getResources().getColor(R.color.editor_white);
        } else {
            getResources().getColor(R.color.editor_colorPrimary);
        }
        //阿拉伯语等特殊布局
        if (Locale.getDefault().getLanguage() != null && Locale.getDefault().getLanguage().trim().equals("ar")) {
            // Only an Arabic default locale switches on the right-to-left scrolling in selectItem.
            rightToLeft = true;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_splicing_cover, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        shopButton = view.findViewById(R.id.editor_splicing_shop);
        recyclerView = view.findViewById(R.id.editor_splicing_recycler);
        shopButton.setOnClickListener(this);

        mainLayout = view.findViewById(R.id.splicing_main);
        bgLayout = view.findViewById(R.id.ll_splicing_bg);
        dragButton = view.findViewById(R.id.iv_splicing_drag);
        dragButton.setOnClickListener(this);

        RelativeLayout topLayout = view.findViewById(R.id.rl_splicing_cover_top);

        // Created per view; onDestroyView clears its queued messages.
        handler = new SplicingHandler(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        if (host != null) {
            listener = host.getAlignPanel();
            // The host's align panel must be an EditorCallbackImpl, because the cast throws
            // otherwise; its activity supplies the layouts that LoadPhotosTask pairs by index.
            PhotoEditorActivity.EditorCallbackImpl d = (PhotoEditorActivity.EditorCallbackImpl) this.listener;
            splicingList = d.activity.splicingLayouts;
        }
        adapter = new SplicingCoverAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        adapter.listener = this;

        // Used in onResume to update stale records on worker threads.
        downloadManager = DownloadDbManager.getInstance(getActivity()).getDao();

        // Bound to the view's lifecycle, so updates stop when the view is destroyed.
        ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(StickerViewModel.class)
                .getSplicingStickers(groupName).observe(getViewLifecycleOwner(), new Observer<List<WatermarkLayout>>() {
            @Override
            public void onChanged(List<WatermarkLayout> objects) {
                if (objects != null) {
                    if (fileItems != null) {
                        fileItems.clear();
                        fileItems.addAll(objects);
                        for (int i = 0; i < fileItems.size(); i++) {
                            WatermarkLayout item = fileItems.get(i);
                            // The same test as in onResume: a type-2 record whose file is missing
                            // goes back to type 1 with progress and state reset.
                            if (item.splicingType == 2 && !TextUtils.isEmpty(item.localPath) && !new File(item.localPath).exists()) {
                                // Makes the coming load apply the selected path again.
                                needsReload = true;
                                item.splicingType = 1;
                                item.progress = 0;
                                item.downloadState = 0;
                                fileItems.set(i, item);
                            }
                        }
                        //加载图片
                        LoadPhotosTask loadPhotosTask = new LoadPhotosTask();
                        // Each change starts a fresh task, which copies fileItems before working
                        // in the background.
                        loadPhotosTask.execute();
                    }
                }
            }
        });
        // Any non-default style recolors the background, the shop icon and the drag icon.
        if (themeMode != EditorView2.BackgroundStyle.DEFAULT) {
            bgLayout.setBackgroundColor(themeColor);
            shopButton.setColorFilter(getResources().getColor(R.color.editor_white_mode_free_bg_color));
            dragButton.setImageResource(R.drawable.editor_drag_white);
        } else {
            dragButton.setImageResource(R.drawable.editor_drag_default);
        }
        // Unselected drag button means the panel is shown; hidePanel selects it.
        dragButton.setSelected(false);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_splicing_shop) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), SplicingShopActivity.class);
                intent.putExtra("selectPosition", selectPosition);
                intent.putExtra("groupName", groupName);
                intent.putExtra("selectPath", selectPath);
                intent.putExtra("isImmersiveStatusBar", immersiveStatusBar);
                intent.putExtra("key_shop_style_type", PhotoEditorLauncher.defaultStyle);
                // Request code 0x21 is matched again in onActivityResult.
                startActivityForResult(intent, 0x21, null);
                getActivity().overridePendingTransition(R.anim.editor_slide_right_in, R.anim.editor_fragment_none);
            }
        } else if (id == R.id.iv_splicing_drag) {
            if (listener != null) {
                PhotoEditorActivity.EditorCallbackImpl d = (PhotoEditorActivity.EditorCallbackImpl) listener;
                PhotoEditorActivity activity = d.activity;
                if (activity.isKeyboardShown) {
                    // While the keyboard is up, any queued message 5 is dropped and one is posted
                    // again 500 ms later, so at most one stays pending.
                    if (activity.uiHandler != null) {
                        activity.uiHandler.removeMessages(5);
                        d.activity.uiHandler.sendEmptyMessageDelayed(5, 500);
                    }
                } else {
                    // This toggles the activity's splicingFragment, which need not be this instance.
                    SplicingCoverFragment fragment = activity.splicingFragment;
                    if (fragment != null && !activity.isKeyboardShown) {
                        fragment.togglePanel(500);
                    }
                }
            }
        }
    }

    public final void togglePanel(int duration) {
        // A shown panel is hidden without notifying; a hidden one slides from its height back to
        // 0.
        if (panelShown) {
            hidePanel(duration, false);
        } else {
            if (bgLayout == null) {
                return;
            }
            int height = bgLayout.getHeight();
            // Re-enables selection in the adapter, which hidePanel turned off.
            adapter.selectable = true;
            float h = height * 1.0f;
            slideAnimator = ValueAnimator.ofFloat(h, 0);
            slideAnimator.setDuration(500);
            slideAnimator.addUpdateListener(new TranslationUpdateListener(this));
            slideAnimator.start();
            panelShown = true;
            dragButton.setSelected(false);
        }
    }

    /**
     * Slides the panel back in over duration ms and re-enables selection in the adapter; a panel
     * already shown, or one without its view, stays as it is.
     */
    public final void showPanel(int duration) {
        // Does nothing when the panel is already shown or the view is not yet set up.
        if (panelShown || bgLayout == null) {
            return;
        }
        int height = bgLayout.getHeight();
        adapter.selectable = true;
        slideAnimator = ValueAnimator.ofFloat(height * 1.0f, 0);
        slideAnimator.setDuration(duration);
        slideAnimator.addUpdateListener(new TranslationUpdateListener(this));
        slideAnimator.start();
        panelShown = true;
        dragButton.setSelected(false);
    }

    public final void hidePanel(int duration, boolean notify) {
        // With nothing to animate, the notification, if requested, fires at once instead of after
        // the slide.
        if (bgLayout == null || !panelShown) {
            if (listener != null && notify) {
                PhotoEditorActivity.EditorCallbackImpl d = (PhotoEditorActivity.EditorCallbackImpl) listener;
                d.onPanelHidden();
            }
            return;
        }
        int height = bgLayout.getHeight();
        adapter.selectable = false;
        // Animating from 0 to the height pushes the layout down by its own height, out of view.
        slideAnimator = ValueAnimator.ofFloat(0, height * 1.0f);
        slideAnimator.setDuration(duration);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mainLayout.setTranslationY(value);
            }
        });
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The notification waits until the slide has finished.
                if (listener != null && notify) {
                    PhotoEditorActivity.EditorCallbackImpl d = (PhotoEditorActivity.EditorCallbackImpl) listener;
                    d.onPanelHidden();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        slideAnimator.start();
        panelShown = false;
        dragButton.setSelected(true);
    }

    @SuppressLint("LongLogTag")
    public final void selectItem(int position, boolean auto) {
        // An automatic selection saves the current one as lastPosition first; the handler path
        // passes false and leaves it unchanged.
        if (auto) {
            lastPosition = selectPosition;
        }
        selectPosition = position;

        if (listener != null) {
            // selectPosition is already stored even when this returns early.
            if (items == null || selectPosition >= items.size()) {
                return;
            }
            String selectPath = items.get(position).item.localPath;
            this.selectPath = selectPath;
            SplicingLayout layout = items.get(position).layout;
            // A layout is applied only when both the path and the layout exist and the activity's
            // doodle controller is open.
            if ((selectPath != null) && (layout != null)) {
                PhotoEditorActivity activity = ((PhotoEditorActivity.EditorCallbackImpl) listener).activity;
                if (activity.doodleController != null && !activity.doodleController.closed) {
                    PhotoEditorActivity.applySplicingLayout(activity, layout, selectPath, position, true);
                }
            }
            // right-to-left layouts scroll to the item before the selection
            if (selectPosition >= 1) {
                if (rightToLeft) {
                    recyclerView.smoothScrollToPosition((selectPosition - 1));
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes a pending delayed selection, so it cannot fire after the view is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Only a successful result from the shop request is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 0x21) {
            String splicingPath = data.getStringExtra("splicingPath");
            String path = data.getStringExtra("selectPath");
            forceReload = data.getBooleanExtra("splicingClick", false);
            // splicingPath wins; the plain selectPath extra is used only when splicingPath is
            // empty, and it marks pathSelected.
            if (!TextUtils.isEmpty(splicingPath)) {
                selectPath = splicingPath;
            }
            if (TextUtils.isEmpty(splicingPath)) {
                if (!TextUtils.isEmpty(path)) {
                    pathSelected = true;
                    selectPath = path;
                }
            }
            // If the shop added a cover that is not loaded yet, the index is -1. applyPath then
            // does nothing, and needsReload lets the next finished load apply it.
            int index = findItemIndex(selectPath);
            if (index != selectPosition) {
                selectPosition = index;
                needsReload = true;
                applyPath(splicingPath);
                if (selectPosition != -1 && selectPosition < items.size()) {
                    recyclerView.smoothScrollToPosition(selectPosition);
                }
            }
        }
    }

    /**
     * Returns the first cover whose localPath equals path; an empty or null path always gives -1.
     */
    public final int findItemIndex(String path) {
        for (int i = 0; i < items.size(); ++i) {
            LayoutItem item = items.get(i).item;
            if (!TextUtils.isEmpty(path) && path.equals(item.localPath)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean need = false;
        // Checks only when the selection lies inside fileItems, no reload is pending and a cover
        // beyond the first is selected.
        if (fileItems != null && selectPosition < fileItems.size()) {
            if (!needsReload && selectPosition > 0) {
                for (int i = 0; i < fileItems.size(); i++) {
                    WatermarkLayout item = fileItems.get(i);
                    String thumbnail = item.localPath;
                    if (!(TextUtils.isEmpty(thumbnail) || item.splicingType != 2 || new File(thumbnail).exists())) {
                        need = true;
                        // Each stale record is updated on its own thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadManager != null) {
                                    ((MaterialDaoImpl) downloadManager).updateWatermark(item);
                                }
                            }
                        }).start();
                    }
                }
                if (need) {
                    // Falls back to the first cover once any selected download has lost its file.
                    selectPosition = 0;
                    if (adapter != null) {
                        adapter.selected = 0;
                        int border = R.id.editor_splicing_cover_border;
                        // Position 0 and the old selection are both updated before
                        // lastSelected is overwritten. Swapping the order would leave the
                        // old border in place.
                        adapter.notifyItemChanged(0, border);
                        adapter.notifyItemChanged(adapter.lastSelected, border);
                        // Records the new selection so that the next change can clear its border.
                        adapter.lastSelected = adapter.selected;
                    }
                }
            }
        }
    }

    public final void applyPath(String splicingPath) {
        // Needs a listener and a valid selection. Both selected and lastSelected are set, so the
        // refreshed adapter marks only this cover.
        if (listener != null && selectPosition != -1) {
            adapter.selected = selectPosition;
            adapter.lastSelected = selectPosition;
            adapter.notifyDataSetChanged();
            if (items == null || selectPosition >= items.size()) {
                return;
            }
            SplicingLayout layout = items.get(selectPosition).layout;
            // With an empty path, only the adapter is refreshed.
            if (!TextUtils.isEmpty(splicingPath) && layout != null) {
                PhotoEditorActivity.EditorCallbackImpl d = (PhotoEditorActivity.EditorCallbackImpl) listener;
                if (d.activity.doodleController != null && !d.activity.doodleController.closed) {
                    PhotoEditorActivity.applySplicingLayout(d.activity, layout, splicingPath, selectPosition, false);
                }
            }
        }
    }

    /**
     * Runs on the main looper and holds the fragment weakly, so a delayed message does not keep a
     * destroyed fragment alive.
     */
    public static final class SplicingHandler extends Handler {

        public final WeakReference<SplicingCoverFragment> pageRef;

        public SplicingHandler(SplicingCoverFragment frag) {
            super(Looper.getMainLooper());
            pageRef = new WeakReference<>(frag);
        }

        @Override
        public final void handleMessage(Message msg) {
            SplicingCoverFragment frag = pageRef.get();
            if (frag != null) {
                switch (msg.what) {
                    case MESSAGE_SELECT_ITEM:
                        // Passes false so lastPosition is left as onPostExecute set it.
                        frag.selectItem(frag.selectPosition, false);
                        break;
                }
            }
        }
    }

    public SplicingHandler handler;

    /**
     * Builds the covers off the main thread from a snapshot of fileItems, then publishes them and
     * settles the selection on the main thread.
     */
    public final class LoadPhotosTask extends AsyncTask<String, Integer, String> {

        private ArrayList<WatermarkLayout> source;
        private final ArrayList<SplicingCover> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The copy is taken on the main thread, so the background loop never walks a list the
            // observer may clear.
            source = fileItems != null ? new ArrayList<>(fileItems) : null;
        }

        @Override
        public final String doInBackground(String... params) {
            if (source != null) {
                for (int i = 0; i < source.size(); ++i) {
                    WatermarkLayout item = source.get(i);
                    // Keeps records of type 0 or 2 that have a local path.
                    if (!(item.splicingType == 0 || item.splicingType == 2) || TextUtils.isEmpty(item.localPath)) {
                        continue;
                    }
                    if (splicingList != null) {
                        // Pairing is by the record's index in source, so skipped records still use
                        // up an index: record 2 always pairs with layout 2.
                        SplicingLayout layout = splicingList.valueAt(i);
                        if (layout != null) {
                            SplicingCover cover = new SplicingCover();
                            cover.name = layout.getName();
                            cover.layout = layout;
                            cover.item = item;
                            loaded.add(cover);
                        }
                    }
                }
            }

            return null;
        }

        @Override
        public final void onPostExecute(String s) {
            super.onPostExecute(s);
            if (source != null && items != null) {
                items.clear();
                items.addAll(loaded);
            }

            // The index is recomputed from the path, because the rebuilt list may have moved or
            // dropped the cover.
            selectPosition = findItemIndex(selectPath);
            // Applies a selection left pending by the observer or the shop result, then clears
            // both flags.
            if (needsReload || pathSelected) {
                pathSelected = false;
                needsReload = false;
                applyPath(selectPath);
            }
            if (selectPosition == -1) {
                selectPosition = 0;
            }
            if (lastPosition < 0) {
                lastPosition = 0;
            }
            //如果启动fragment时，需要默认点击的路径，则需要重新计算默认选择项
            if (firstLoad && TextUtils.isEmpty(selectPath)) {
                // Without a requested path, the first load falls back to lastPosition and takes
                // that cover's path.
                selectPosition = lastPosition;
                if (selectPosition < items.size()) {
                    if (items.get(selectPosition) != null) {
                        selectPath = items.get(selectPosition).item.localPath;
                    }
                }
            }

            if (items != null) {
                adapter.selected = selectPosition;
                adapter.lastSelected = selectPosition;
                adapter.items.clear();
                adapter.items.addAll(items);
                adapter.notifyDataSetChanged();
            }
            // The scroll is guarded because an empty list still leaves selectPosition at 0.
            if (selectPosition < items.size()) {
                recyclerView.smoothScrollToPosition(selectPosition);
            }
            // Applies a layout only when the selection changed or a reload was forced, then
            // records it as lastPosition.
            if (selectPosition != lastPosition || forceReload) {
                forceReload = false;
                lastPosition = selectPosition;
                if (firstLoad && handler != null) {
                    // on first load, select after a delay of 200 ms per image
                    int delay = imageSize * 200;
                    hidePanel(200, false);
                    handler.sendEmptyMessageDelayed(MESSAGE_SELECT_ITEM, delay);
                } else {
                    selectItem(selectPosition, false);
                }
            }
            // Cleared after every finish, so later loads select immediately.
            firstLoad = false;
        }
    }
}
