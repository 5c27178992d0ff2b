/*
 * Shows a two-column staggered grid of poster backgrounds and keeps it in step with the database
 * and with running downloads. Arguments from newInstance, or from saved state, choose the layout,
 * the data source (the hot-poster table or one group) and the display options. loadHotPosters or
 * loadGroupStickers swap the LiveData that dataObserver watches. Each emission runs
 * StickerLoadTask, which rebuilds the shared stickers list off the main thread, re-attaches
 * progress observers for items still downloading, resets items whose files are gone, then copies
 * the list into the adapter on the main thread. A result matching requestCode finishes the host
 * activity with the returned poster path.
 */
package app.sticker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.stickershop.R;
import com.fenvaro.lib.photos.stickershop.view.RawYRecyclerView;

import app.sticker.adapter.StickerAdapter;
import app.database.dao.DownloadDbManager;
import app.database.dao.PosterItemsQuery;
import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.dao.StickerViewModel;
import app.database.entity.BackgroundLayout;
import androidx.room.RoomSQLiteQuery;
import androidx.lifecycle.LiveData;
import app.util2.ShopUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Set as the adapter's listener in onViewCreated.
 */
public class PosterShopFragment extends Fragment implements StickerAdapter.StickerAdapterListener {

    /**
     * Bundle keys shared by newInstance, onSaveInstanceState and restoreArguments, so each name
     * must match in all three places.
     */
    private static final String KEY_BACKGROUND_TYPE = "key-background-type";
    private static final String KEY_GROUP_NAME = "key-group-name";
    private static final String KEY_FROM_EDITOR = "key_is_from_editor";
    private static final String KEY_BACKGROUND_COLOR = "key_background_color";
    private static final String KEY_IMAGE_SIZE = "shop_image_size";
    private static final String KEY_STYLE_TYPE = "shop_style_type";
    private static final String KEY_REQUEST_CODE = "shop_request_code";
    private static final String KEY_SELECT_POSITION = "selectPosition";

    private static final String KEY_RECYCLER_SET_LOCATION = "isRecycleSetLocation";
    private static final String KEY_HOT_POSTER = "isHotPoster";
    private static final String KEY_IMMERSIVE_STATUS_BAR = "isImmersiveStatusBar";
    private static final String KEY_IS_SHOW_DOWNLOAD_ICON = "key_is_show_download_icon";
    private static final String KEY_FOLLOW_SYSTEM = "key_is_follow_system";
    private static final String KEY_POSITION = "key_position";

    /**
     * Group shown when isHotPoster is false; it is the argument to getPosterStickers.
     */
    public String groupName;
    public RequestManager glideRequests;

    public RawYRecyclerView recyclerView;
    /**
     * The working list, owned by this fragment. StickerLoadTask rebuilds it on a background
     * thread, and the download observers read and change it by index. onPostExecute copies it into
     * adapter.items.
     */
    public ArrayList stickers = new ArrayList();
    public StickerAdapter adapter;
    public StickerRepository stickerRepository;
    /**
     * -1 means no selection. StickerLoadTask compares it with i + 1, so it counts from 1 against
     * stickers.
     */
    public int selectPosition = -1;
    public int backgroundType;
    /**
     * Set once onActivityResult has returned a poster, so finishWithResult will not replace that
     * result.
     */
    public boolean hasApplied = false;
    public ConnectivityReceiver connectivityReceiver;
    /**
     * Assumed true until the first connectivity broadcast arrives.
     */
    public boolean isNetworkAvailable = true;
    /**
     * Set in onViewCreated; StickerLoadTask fetches it itself if it is still null.
     */
    public WorkManager downloadManager;
    public LiveData stickerLiveData;
    /**
     * Holds one progress LiveData per downloadPath. A reload replaces the entry for a path and
     * unhooks its old observers instead of stacking a second observer on the same download.
     */
    private final Map<String, LiveData<List<WorkInfo>>> progressLiveData = new HashMap<>();
    public ArrayList pendingStickers = new ArrayList();
    /**
     * Scratch value written by DownloadStateObserver2 before it is copied into an item's progress.
     */
    public int downloadProgress = 0;

    public boolean fromEditor = false;
    public int backgroundColor;
    public int imageSize = 2;
    public String styleType;
    public int requestCode;

    public boolean recycleSetLocation = false;
    public boolean isHotPoster = false;
    public boolean immersiveStatusBar = false;
    public boolean showDownloadIcon = true;
    /**
     * Saved under KEY_POSITION and used by onPostExecute to scroll back; loadGroupStickers resets
     * it to 0.
     */
    public int scrollPosition = 0;
    /**
     * Sent back beside the poster path in onActivityResult.
     */
    public int posterPosition = 0;

    /**
     * fromEditor is always stored as false and the background colour as white, while
     * restoreArguments falls back to true for fromEditor when that key is absent. folderName is
     * stored as the group name.
     */
    public static PosterShopFragment newInstance(int backgroundType, String styleType, int requestCode,
                                                 boolean hotPoster, boolean immersiveStatusBar, boolean showDownloadIcon,
                                                 String folderName, int imageSize, boolean followSystem) {
        PosterShopFragment fragment = new PosterShopFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_BACKGROUND_TYPE, backgroundType);
        args.putBoolean(KEY_FROM_EDITOR, false);
        args.putInt(KEY_BACKGROUND_COLOR, Color.WHITE);
        args.putString(KEY_STYLE_TYPE, styleType);
        args.putInt(KEY_REQUEST_CODE, requestCode);
        args.putBoolean(KEY_RECYCLER_SET_LOCATION, false);
        args.putBoolean(KEY_HOT_POSTER, hotPoster);
        args.putBoolean(KEY_IMMERSIVE_STATUS_BAR, immersiveStatusBar);
        args.putBoolean(KEY_IS_SHOW_DOWNLOAD_ICON, showDownloadIcon);
        args.putString(KEY_GROUP_NAME, folderName);
        args.putInt(KEY_IMAGE_SIZE, imageSize);
        args.putBoolean(KEY_FOLLOW_SYSTEM, followSystem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this fragment's own requestCode with data is handled.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == this.requestCode) {
            String localPath = data.getStringExtra("key_local_path");
            if (getActivity() != null) {
                hasApplied = true;
                Intent intent = new Intent();
                intent.putExtra("posterPath", localPath);
                intent.putExtra("posterPosition", posterPosition);
                getActivity().setResult(Activity.RESULT_OK, intent);
                Toast.makeText(getActivity().getApplication(),
                        getActivity().getResources().getString(R.string.sticker_shop_is_apply),
                        Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        context.getSharedPreferences(context.getPackageName(),
                        Context.MODE_PRIVATE)
                .getBoolean("needUpdate", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the style comes from ShopUtils.label rather than the saved bundle, and
        // backgroundType follows it: "white" gives 0, "default" gives 1, and any other label keeps
        // the restored value.
        if (savedInstanceState != null) {
            restoreArguments(savedInstanceState);
            this.styleType = ShopUtils.label;
            if ("white".equals(this.styleType)) {
                backgroundType = 0;
            } else if ("default".equals(this.styleType)) {
                backgroundType = 1;
            }
        } else {
            restoreArguments(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // backgroundType 0 inflates the white layout and 1 the black one. Any other value returns
        // null, so the fragment has no view and onViewCreated is not called.
        if (backgroundType == 0) {
            View view = inflater.inflate(R.layout.sticker_poster_fragment_shop_layout_white_bg, container, false);
            return view;
        } else if (backgroundType == 1) {
            View view = inflater.inflate(R.layout.sticker_poster_fragment_shop_layout_black_bg, container, false);
            return view;
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (connectivityReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.poster_shop_recycler);

        glideRequests = Glide.with(this);

        LinearLayout llPoster = view.findViewById(R.id.ll_poster_bg);
        recyclerView.addOnScrollListener(new ScrollListener(this));

        // Two columns, scrolling vertically.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // adapter.items is refilled from stickers in onPostExecute, so changes to stickers show
        // only after that runs.
        adapter = new StickerAdapter(getActivity(), glideRequests, stickers, showDownloadIcon);
        recyclerView.setAdapter(adapter);
        adapter.listener = this;

        recyclerView.setSetLocation(recycleSetLocation);

        // The database, WorkManager and the receiver all need the activity; without one, no list
        // is loaded.
        if (getActivity() != null) {
            stickerRepository = DownloadDbManager.getInstance(getActivity()).getDao();
            downloadManager = WorkManager.getInstance(getActivity());
            if (getActivity() != null) {
                connectivityReceiver = new ConnectivityReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // Unregistered in onDestroyView above, which checks for null because registration can be
                // skipped here.
                getActivity().registerReceiver(connectivityReceiver, filter);
            }

            // Picks the data source restored from the arguments.
            if (isHotPoster) {
                loadHotPosters();
            } else {
                loadGroupStickers(groupName, imageSize);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the state that restoreArguments reads back. selectPosition is not saved, so it
        // restores as -1, and follow-system is always saved as false.
        outState.putInt(KEY_BACKGROUND_TYPE, backgroundType);
        outState.putString(KEY_GROUP_NAME, groupName);
        outState.putInt(KEY_IMAGE_SIZE, imageSize);
        outState.putBoolean(KEY_FROM_EDITOR, fromEditor);
        outState.putInt(KEY_BACKGROUND_COLOR, backgroundColor);
        outState.putString(KEY_STYLE_TYPE, styleType);
        outState.putInt(KEY_REQUEST_CODE, requestCode);
        outState.putBoolean(KEY_RECYCLER_SET_LOCATION, recycleSetLocation);
        outState.putBoolean(KEY_HOT_POSTER, isHotPoster);
        outState.putBoolean(KEY_IMMERSIVE_STATUS_BAR, immersiveStatusBar);
        outState.putBoolean(KEY_IS_SHOW_DOWNLOAD_ICON, showDownloadIcon);
        outState.putInt(KEY_POSITION, scrollPosition);
        outState.putBoolean(KEY_FOLLOW_SYSTEM, false);
    }

    /**
     * Reads every option from args and leaves the fields unchanged when args is null. Missing keys
     * fall back to fixed defaults, except showDownloadIcon and scrollPosition, which keep their
     * current values.
     */
    public void restoreArguments(Bundle args) {
        if (null != args) {
            backgroundType = args.getInt(KEY_BACKGROUND_TYPE, 0);
            selectPosition = args.getInt(KEY_SELECT_POSITION, -1);

            groupName = args.getString(KEY_GROUP_NAME);
            fromEditor = args.getBoolean(KEY_FROM_EDITOR, true);
            backgroundColor = args.getInt(KEY_BACKGROUND_COLOR, Color.WHITE);
            imageSize = args.getInt(KEY_IMAGE_SIZE, 2);
            styleType = args.getString(KEY_STYLE_TYPE, "default");
            requestCode = args.getInt(KEY_REQUEST_CODE, -1);
            recycleSetLocation = args.getBoolean(KEY_RECYCLER_SET_LOCATION, false);
            isHotPoster = args.getBoolean(KEY_HOT_POSTER, false);
            immersiveStatusBar = args.getBoolean(KEY_IMMERSIVE_STATUS_BAR, false);
            showDownloadIcon = args.getBoolean(KEY_IS_SHOW_DOWNLOAD_ICON, showDownloadIcon);
            scrollPosition = args.getInt(KEY_POSITION, scrollPosition);
        }
    }

    /**
     * Finishes the host activity. RESULT_OK with selectPath is set only when isApply is true and
     * onActivityResult has not already set a result; otherwise the activity keeps whatever result
     * it already has.
     */
    public void finishWithResult(String selectPath, boolean isApply) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            if (!hasApplied && isApply) {
                intent.putExtra("selectPath", selectPath);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
            getActivity().finish();
        }
    }

    /**
     * Switches the grid to the whole PosterSticker table and rebinds dataObserver to it.
     */
    public void loadHotPosters() {
        isHotPoster = true;

        // Scrolls to the top before the new data arrives.
        if (stickers != null && stickers.size() > 0) {
            recyclerView.smoothScrollToPosition(0);
        }

        if (adapter != null) {
            // Detaches the old source first, so emissions from the previous query stop starting
            // StickerLoadTask.
            if (stickerLiveData != null && dataObserver != null) {
                stickerLiveData.removeObservers(getViewLifecycleOwner());
                stickerLiveData.removeObserver(dataObserver);
            }
            // A new view model created through the application factory, used here only to reach
            // the database.
            StickerViewModel stickerModel = ViewModelProvider.AndroidViewModelFactory
                    .getInstance(getActivity().getApplication()).create(StickerViewModel.class);
            MaterialDaoImpl dao = (MaterialDaoImpl) stickerModel.getDatabase();
            // query the posters straight from the database, ordered by position
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PosterSticker ORDER BY position", 0);
            // Room's invalidation tracker runs the query again whenever the PosterSticker table
            // changes, and the LiveData delivers each result to dataObserver. The false argument
            // means the query runs outside a transaction.
            stickerLiveData = dao.database.getInvalidationTracker().createLiveData(
                    new String[]{"PosterSticker"}, false, new PosterItemsQuery(dao, query));
            stickerLiveData.observe(getViewLifecycleOwner(), dataObserver);
        }
    }

    /**
     * Switches the grid to one group's posters. An empty folderName still updates the fields and
     * scrolls, but keeps observing the current source.
     */
    public void loadGroupStickers(String folderName, int imageSize) {
        this.imageSize = imageSize;
        groupName = folderName;

        isHotPoster = false;
        scrollPosition = 0;

        if (stickers != null && stickers.size() > 0) {
            recyclerView.smoothScrollToPosition(0);
        }

        if (!TextUtils.isEmpty(folderName) && adapter != null) {
            if (stickerLiveData != null && dataObserver != null) {
                stickerLiveData.removeObservers(getViewLifecycleOwner());
                stickerLiveData.removeObserver(dataObserver);
            }
            StickerViewModel stickerModel = ViewModelProvider.AndroidViewModelFactory
                    .getInstance(getActivity().getApplication()).create(StickerViewModel.class);
            stickerLiveData = stickerModel.getPosterStickers(groupName);
            stickerLiveData.observe(getViewLifecycleOwner(), dataObserver);
        }
    }

    /**
     * Ignores a null list; otherwise each emission starts a new StickerLoadTask, which does the
     * rebuild.
     */
    public Observer<List<BackgroundLayout>> dataObserver = new Observer<List<BackgroundLayout>>() {
        @Override
        public void onChanged(List<BackgroundLayout> stickerList) {
            if (stickerList != null && PosterShopFragment.this.stickers != null) {
                new StickerLoadTask().execute(stickerList);
            }
        }
    };

    /**
     * doInBackground rewrites stickers in place on AsyncTask's background thread; onPostExecute
     * publishes it on the main thread.
     */
    public final class StickerLoadTask extends AsyncTask<List<BackgroundLayout>, Void, String> {
        @Override
        protected String doInBackground(List<BackgroundLayout>... params) {
            List<BackgroundLayout> newsStickerList = params[0];

            if (isHotPoster) {
                if (stickers != null && newsStickerList != null) {
                    // Collects the ids of items currently downloading (downloadState 1), so the
                    // fresh row objects that replace them keep that state.
                    ArrayList<Long> expandedIDs = new ArrayList<>();
                    for (BackgroundLayout sticker : (ArrayList<BackgroundLayout>) stickers) {
                        if (sticker.downloadState == 1) {
                            expandedIDs.add(sticker.id);
                        }
                    }

                    ArrayList<BackgroundLayout> top2StickerList = new ArrayList<>();
                    ArrayList<BackgroundLayout> otherStickerList = new ArrayList<>();

                    for (BackgroundLayout sticker : newsStickerList) {
                        if (expandedIDs.contains(sticker.id)) {
                            sticker.downloadState = 1;
                        }
                        // posterType 0 rows are left out of the hot list. Hot rows are each
                        // inserted at index 0 and the group is then shuffled; the rest follow in
                        // query order.
                        if (sticker.posterType != 0) {
                            if (sticker.isHot) {
                                top2StickerList.add(0, sticker);
                            } else {
                                otherStickerList.add(sticker);
                            }
                        }
                    }

                    stickers.clear();

                    java.util.Collections.shuffle(top2StickerList);
                    stickers.addAll(top2StickerList);
                    stickers.addAll(otherStickerList);
                }
            } else {
                if (stickers != null && newsStickerList != null) {
                    ArrayList<Long> expandedIDs = new ArrayList<>();
                    for (BackgroundLayout sticker : (ArrayList<BackgroundLayout>) stickers) {
                        if (sticker.downloadState == 1) {
                            expandedIDs.add(sticker.id);
                        }
                    }

                    ArrayList<BackgroundLayout> noneStickerList = new ArrayList<>();
                    ArrayList<BackgroundLayout> otherStickerList = new ArrayList<>();

                    for (BackgroundLayout sticker : newsStickerList) {
                        if (expandedIDs.contains(sticker.id)) {
                            sticker.downloadState = 1;
                        }

                        // posterType 0 rows come first and the rest follow, then the whole list is
                        // reversed. For rows A(0), B(1), C(0) the order is A, C, B, which becomes
                        // B, C, A, so type-0 rows end up last.
                        if (sticker.posterType == 0) {
                            noneStickerList.add(sticker);
                        } else {
                            otherStickerList.add(sticker);
                        }
                    }

                    stickers.clear();

                    stickers.addAll(noneStickerList);
                    stickers.addAll(otherStickerList);

                    Collections.reverse(stickers);
                }
            }

            // Runs on the rebuilt list for both sources.
            for (int i = 0; i < stickers.size(); i++) {
                BackgroundLayout sticker = (BackgroundLayout) stickers.get(i);
                if (sticker.downloadState == 1) {
                    if (downloadManager == null) {
                        downloadManager = WorkManager.getInstance(getActivity());
                    }
                    if (downloadManager != null) {
                        // LiveData takes observers on the main thread only, and this runs on the task's thread
                        WorkManager manager = downloadManager;
                        recyclerView.post(() -> {
                            // Work is looked up by tag, using the item's downloadPath as that tag.
                            LiveData<List<WorkInfo>> liveData = manager.getWorkInfosByTagLiveData(sticker.downloadPath);
                            // Replacing the map entry and removing the previous LiveData's
                            // observers leaves one progress observer per downloading item after
                            // every reload.
                            LiveData<List<WorkInfo>> previous = progressLiveData.put(sticker.downloadPath, liveData);
                            if (previous != null) {
                                previous.removeObservers(getViewLifecycleOwner());
                            }
                            liveData.observe(getViewLifecycleOwner(), new DownloadProgressObserver(PosterShopFragment.this));
                        });
                    }
                }

                // the downloaded file is gone: reset the item to not downloaded
                if (sticker.posterType == 2 &&
                        !TextUtils.isEmpty(sticker.localPath) && !new File(sticker.localPath).exists()) {
                    sticker.posterType = 1;
                    sticker.progress = 0;
                    sticker.downloadState = 0;
                    stickers.set(i, sticker);
                    // A selected item at index 2 (selectPosition 3) whose file is gone clears the
                    // selection to -1.
                    if (selectPosition == i + 1) {
                        selectPosition = -1;
                    }
                    // Each reset row is saved to the database on its own new thread.
                    new Thread(new StickerUpdateRunnable(sticker)).start();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the main thread after doInBackground and refreshes the whole adapter rather
            // than single rows.
            StickerAdapter adapter = PosterShopFragment.this.adapter;
            ArrayList stickers = PosterShopFragment.this.stickers;
            if (stickers != null) {
                adapter.items.clear();
                adapter.items.addAll(stickers);
                adapter.notifyDataSetChanged();
            }

            // scroll back to the saved position
            recyclerView.scrollToPosition(scrollPosition);
        }
    }

    /**
     * Saves one reset item; it does nothing when stickerRepository was never set because the
     * fragment had no activity.
     */
    private class StickerUpdateRunnable implements Runnable {
        private final BackgroundLayout sticker;

        StickerUpdateRunnable(BackgroundLayout sticker) {
            this.sticker = sticker;
        }

        @Override
        public void run() {
            if (stickerRepository != null) {
                ((MaterialDaoImpl) stickerRepository).updatePosterSticker(sticker);
            }
        }
    }

    /**
     * Keeps isNetworkAvailable current on connectivity broadcasts; it is registered in
     * onViewCreated and unregistered in onDestroyView.
     */
    public final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    isNetworkAvailable = ShopUtils.isNetworkAvailable(context);
                default:
                    break;
            }
        }
    }

}
