/*
 * Shows one sticker group in a two-column staggered grid and returns the user's choice to the
 * calling activity. Settings come from newInstance arguments or a saved state bundle, and
 * readArguments reads both. onViewCreated builds the adapter, the database access and WorkManager,
 * registers a connectivity receiver, then calls loadStickerGroup, which observes the group's
 * LiveData from StickerViewModel. Each delivery refills stickers with isHot entries first,
 * observes downloads still in progress with DownloadProgressObserver2, and uses
 * MarkStickerRunnable to reset stickers whose files are gone. stickers, adapter and
 * downloadProgress are shared with the observer classes.
 */
package app.sticker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.stickershop.R;
import com.fenvaro.lib.photos.stickershop.view.RawYRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.dao.DownloadDbManager;
import app.database.dao.StickerRepository;
import app.database.dao.StickerViewModel;
import app.database.entity.WatermarkLayout;
import app.sticker.adapter.StickerShopAdapter;
import app.util2.ShopUtils;

public class StickerShopFragment2 extends Fragment implements StickerShopAdapter.ShopAdapterListener {
    /**
     * In onCreateView, 0 selects the white-background layout and 1 the black one; a restored
     * fragment derives it from ShopUtils.label.
     */
    public int backgroundType;
    public RawYRecyclerView recyclerView;
    public StickerShopAdapter adapter;
    public String groupName;
    public RequestManager requestManager;
    /**
     * Holds WatermarkLayout entries; it is given to the adapter's constructor and read by index in
     * the observer classes.
     */
    public ArrayList stickers = new ArrayList();
    public int backgroundColor;
    /**
     * 2 when no argument is given; loadStickerGroup overwrites it.
     */
    public int imageSize = 2;

    public LiveData liveData;
    /**
     * onActivityResult handles only results carrying this code; it is -1 when the argument is
     * missing.
     */
    public int requestCode;
    /**
     * Once a result has been applied, finishWithResult sets no result of its own unless
     * forceReturn is set.
     */
    public boolean isApplied = false;
    public boolean fromEditor;
    /**
     * -1 means nothing is selected; it is compared against index + 1 in the sticker observer.
     */
    public int selectPosition = -1;
    public String styleType;

    public LinearLayout backgroundLayout;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned key_local_path is sent back as splicingPath together with posterPosition,
        // and the activity finishes at once.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == this.requestCode) {
            String stringExtra = data.getStringExtra("key_local_path");
            if (getActivity() != null) {
                isApplied = true;
                Intent intent = new Intent();
                intent.putExtra("splicingPath", stringExtra);
                intent.putExtra("posterPosition", posterPosition);
                intent.putExtra("splicingClick", isApplied);
                getActivity().setResult(Activity.RESULT_OK, intent);
                Toast.makeText(getActivity().getApplication(), getActivity().getResources().getString(R.string.sticker_shop_is_apply), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    public boolean isSetLocation = false;
    public boolean immersiveStatusBar = false;
    public boolean showDownloadIcon = true;

    public StickerRepository repository;

    public StickerShopFragment2() {
        new ArrayList<>();
    }

    /**
     * The background colour is always WHITE here and the download-icon flag always false, whereas
     * readArguments falls back to true for the icon.
     */
    public static StickerShopFragment2 newInstance(int backgroundType, String groupName, boolean isFormEditor,
                                                  int imageSize, String styleType, int requestCode, boolean isImmersiveStatusBar) {

        StickerShopFragment2 fragment = new StickerShopFragment2();
        Bundle args = new Bundle();
        args.putInt("key-background-type", backgroundType);
        args.putString("key-group-name", groupName);
        args.putBoolean("key_is_from_editor", isFormEditor);
        args.putInt("key_background_color", Color.WHITE);

        args.putInt("shop_image_size", imageSize);
        args.putString("shop_style_type", styleType);
        args.putInt("shop_request_code", requestCode);
        args.putBoolean("isImmersiveStatusBar", isImmersiveStatusBar);
        args.putBoolean("key_is_show_download_icon", false);
        fragment.setArguments(args);

        return fragment;
    }

    public ArrayList downloadQueue = new ArrayList();
    public int downloadProgress = 0;

    /**
     * The keys match those written by newInstance and onSaveInstanceState, so one reader serves both bundles.
     * Neither writes "selectPosition", so it reads -1 from them. A missing key_position gives 0. A
     * missing follow-system flag keeps the current value.
     */
    public final void readArguments(Bundle data) {
        if (data != null) {
            backgroundType = data.getInt("key-background-type", 0);
            selectPosition = data.getInt("selectPosition", -1);
            groupName = data.getString("key-group-name");
            fromEditor = data.getBoolean("key_is_from_editor", true);
            backgroundColor = data.getInt("key_background_color", Color.WHITE);

            imageSize = data.getInt("shop_image_size", 2);
            styleType = data.getString("shop_style_type", "default");
            requestCode = data.getInt("shop_request_code", -1);
            isSetLocation = data.getBoolean("isRecycleSetLocation", false);
            immersiveStatusBar = data.getBoolean("isImmersiveStatusBar", false);
            showDownloadIcon = data.getBoolean("key_is_show_download_icon", true);

            scrollPosition = data.getInt("key_position");
            followSystem = data.getBoolean("key_is_follow_system", followSystem);
        }
    }

    public boolean isNetworkConnected = true;

    /**
     * && binds tighter than ||: a result is set when isApply is true and nothing has been applied
     * yet, or whenever forceReturn is set. For example, isApplied true, isApply true and
     * forceReturn false set no result. Either way the activity finishes while the fragment is
     * attached.
     */
    public final void finishWithResult(String localPath, boolean isApply) {
        if(getActivity() != null) {
            Intent intent = new Intent();
            if (!isApplied && isApply || forceReturn) {
                intent.putExtra("selectPath", localPath);
                intent.putExtra("splicingClick", false);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
            getActivity().finish();
        }
    }

    /**
     * Makes finishWithResult set a result even when it would otherwise skip one.
     */
    public boolean forceReturn = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        preferences.getBoolean("needUpdate", false);
    }

    /**
     * When true, the observer shuffles the delivered list and the isHot-first order is not used.
     */
    public boolean shuffleStickers = false;
    /**
     * Written when scrolling stops and restored after each delivery; loadStickerGroup resets it to
     * 0.
     */
    public int scrollPosition = 0;
    public boolean followSystem = false;

    /**
     * Requires the view and adapter to exist, because it uses recyclerView and
     * getViewLifecycleOwner.
     */
    public final void loadStickerGroup(String key, int size, boolean random) {
        shuffleStickers = random;
        imageSize = size;
        groupName = key;
        scrollPosition = 0;
        if (stickers != null && stickers.size() > 0) {
            // The current list scrolls back to the top before the new group replaces it.
            recyclerView.smoothScrollToPosition(0);
        }

        if (!TextUtils.isEmpty(groupName) && adapter != null) {
            // The previous group's observers are removed first, so its deliveries stop refilling
            // stickers.
            if (liveData != null && stickerObserver != null) {
                liveData.removeObservers(getViewLifecycleOwner());
                liveData.removeObserver(stickerObserver);
            }

            // AndroidViewModelFactory.create builds a new StickerViewModel on each call instead of
            // taking one from a ViewModelStore.
            liveData = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().
                    getApplication())
                    .create(StickerViewModel.class).getSplicingStickers(groupName);

            // The view's lifecycle owner stops deliveries once the view is destroyed.
            liveData.observe(getViewLifecycleOwner(), stickerObserver);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment takes its style from ShopUtils.label rather than from the saved
        // value: "white" maps to background 0 and "default" to 1, and any other label keeps the
        // saved background.
        if (savedInstanceState != null) {
            readArguments(savedInstanceState);
            followSystem = false;
            styleType = ShopUtils.label;
            if ("white".equals(styleType)) {
                backgroundType = 0;
            } else if ("default".equals(styleType)) {
                backgroundType = 1;
            }
        } else {
            readArguments(getArguments());
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Only 0 and 1 produce a view; for any other value onCreateView returns null, so
        // onViewCreated never runs and no group is loaded.
        if (backgroundType == 0) {
            return inflater.inflate(R.layout.sticker_splicing_fragment_shop_layout_white_bg, container, false);
        } else if (backgroundType == 1) {
            return inflater.inflate(R.layout.sticker_splicing_fragment_shop_layout_black_bg, container, false);
        }

        return null;
    }

    /**
     * LiveData calls this on the main thread with the group's full list, and it rebuilds the shown
     * list from scratch each time.
     */
    public Observer stickerObserver = new Observer() {
        @Override
        public final void onChanged(Object stickerResource) {
            if (stickerResource != null && StickerShopFragment2.this.stickers != null) {

                List stickers = (List) stickerResource;
                List<WatermarkLayout> newList = new ArrayList<>();

                // flagged stickers are moved to the front
                for (int i = 0; i < stickers.size(); i++) {
                    WatermarkLayout si = (WatermarkLayout) stickers.get(i);
                    if (!si.isHot) {
                        newList.add(si);
                    } else {
                        // Each isHot sticker is inserted at index 0, so they come out in reverse
                        // order: hot A then hot B gives B, A, then the rest.
                        newList.add(0, si);
                    }
                }

                StickerShopFragment2.this.stickers.clear();

                if (shuffleStickers) {
                    // The shuffle uses the delivered list rather than newList, so isHot stickers
                    // are not kept first.
                    StickerShopFragment2.this.stickers.addAll(stickers);
                    Collections.shuffle(StickerShopFragment2.this.stickers);
                } else {
                    StickerShopFragment2.this.stickers.addAll(newList);
                }

                for (int k = 0; k < StickerShopFragment2.this.stickers.size(); k++) {
                    WatermarkLayout sticker = (WatermarkLayout) StickerShopFragment2.this.stickers.get(k);
                    // A download still in progress (downloadState 1) has its work (tagged with its
                    // downloadPath) observed so the progress keeps updating after a reload.
                    if (sticker.downloadState == 1) {
                        if (workManager == null) {
                            workManager = WorkManager.getInstance(getActivity());
                        }

                        if (workManager != null) {
                            LiveData<List<WorkInfo>> liveData =
                                    workManager.getWorkInfosByTagLiveData(sticker.downloadPath);

                            // One LiveData is kept per downloadPath, and replacing it removes the
                            // old one's observers, so a reload does not stack progress observers
                            // on the same tag.
                            LiveData<List<WorkInfo>> previous = progressLiveData.put(sticker.downloadPath, liveData);
                            if (previous != null) {
                                previous.removeObservers(getViewLifecycleOwner());
                            }
                            liveData.observe(getViewLifecycleOwner(), new DownloadProgressObserver2(StickerShopFragment2.this));
                        }

                    }

                    // the downloaded file is gone: reset the sticker to not downloaded
                    if (sticker.splicingType == 2 && !TextUtils.isEmpty(sticker.localPath)) {
                        File f = new File(sticker.localPath);
                        if (!f.exists()) {
                            sticker.splicingType = 1;
                            sticker.progress = 0;
                            sticker.downloadState = 0;
                            StickerShopFragment2.this.stickers.set(k, sticker);

                            // selectPosition counts from 1 against the list index: a file lost at
                            // index 3 clears selectPosition 4.
                            if (selectPosition == (k + 1)) {
                                selectPosition = -1;
                            }

                            // The already-reset sticker is written to the database on a new
                            // thread, off the main thread.
                            Thread markThread = new Thread(new MarkStickerRunnable(StickerShopFragment2.this, sticker));
                            markThread.start();
                        }
                    }
                }

                // The adapter keeps its own items list, which is refilled from stickers and then
                // redrawn in full.
                ArrayList items = StickerShopFragment2.this.stickers;
                if (items != null) {
                    adapter.items.clear();
                    adapter.items.addAll(items);
                    adapter.notifyDataSetChanged();
                }
                // Returns to the position saved when scrolling last stopped or read from the state
                // bundle.
                recyclerView.scrollToPosition(scrollPosition);
            }
        }
    };

    public int posterPosition = 0;

    public WorkManager workManager;

    /**
     * Maps each downloadPath tag to the progress LiveData currently observed for it.
     */
    private final Map<String, LiveData<List<WorkInfo>>> progressLiveData = new HashMap<>();

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onViewCreated.
        if (networkReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    public final class NetworkReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // Only keeps isNetworkConnected up to date; other actions are ignored.
                    isNetworkConnected = ShopUtils.isNetworkAvailable(context);
                    if (!isNetworkConnected) {

                    }
                    break;
            }
        }
    }


    public NetworkReceiver networkReceiver;

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // These keys match newInstance's, plus isRecycleSetLocation, key_position and
        // key_is_follow_system, which readArguments also reads.
        outState.putInt("key-background-type", backgroundType);
        outState.putString("key-group-name", groupName);
        outState.putBoolean("key_is_from_editor", fromEditor);
        outState.putInt("key_background_color", backgroundColor);
        outState.putInt("shop_image_size", imageSize);
        outState.putString("shop_style_type", styleType);
        outState.putInt("shop_request_code", requestCode);
        outState.putBoolean("isRecycleSetLocation", isSetLocation);
        outState.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        outState.putBoolean("key_is_show_download_icon", showDownloadIcon);

        outState.putInt("key_position", scrollPosition);
        outState.putBoolean("key_is_follow_system", followSystem);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RawYRecyclerView) view.findViewById(R.id.splicing_shop_recycler);

        requestManager = Glide.with(this);
        backgroundLayout = (LinearLayout) view.findViewById(R.id.ll_splicing_bg);

        // When scrolling stops, the first entry of the returned array is kept as scrollPosition.
        // onSaveInstanceState saves it and the sticker observer scrolls back to it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    if (manager != null && manager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) manager;
                        // The array has one slot per span; with two spans, firstItems[0] is the
                        // first visible item in the first column.
                        int[] firstItems = staggeredGridLayoutManager.findFirstVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]);
                        scrollPosition = firstItems[0];
                    }
                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        // Two vertical columns; the scroll listener above works only with a
        // StaggeredGridLayoutManager.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // The adapter receives the same stickers list along with the showDownloadIcon flag.
        adapter = new StickerShopAdapter(getActivity(), requestManager, stickers, showDownloadIcon);
        recyclerView.setAdapter(adapter);
        adapter.listener = this;
        recyclerView.setSetLocation(isSetLocation);


        if (getActivity() != null) {
            // The repository and workManager are set before loadStickerGroup so that the first
            // delivery can use them for in-progress downloads and lost files.
            repository = DownloadDbManager.getInstance(getActivity()).getDao();
            workManager = WorkManager.getInstance(getActivity());
            if (getActivity() != null) {
                networkReceiver = new NetworkReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                getActivity().registerReceiver(networkReceiver, intentFilter);
            }

            // The first load is never shuffled; a null or empty groupName skips observing and
            // leaves the grid empty.
            loadStickerGroup(groupName, imageSize, false);
            // WHITE is the newInstance default, so only another colour recolours the background
            // layout.
            if (backgroundColor != Color.WHITE && backgroundLayout != null) {
                backgroundLayout.setBackgroundColor(backgroundColor);
            }
        }
    }

}
