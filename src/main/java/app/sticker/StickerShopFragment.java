/*
 * Shows the free sticker shop as a two-column grid and keeps it in step with the database and
 * WorkManager. Settings arrive through newInstance arguments or saved state and choose the layout.
 * onViewCreated observes the free-sticker list and merges it into stickers. It attaches a
 * DownloadObserver to items marked as downloading and resets items whose downloaded file has
 * vanished. A connectivity receiver shows a toast when the network drops, and a matching activity
 * result returns the chosen local path to the host and finishes it.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.stickershop.R;

import app.database.dao.DownloadDbManager;
import app.database.dao.StickerRepository;
import app.database.dao.StickerViewModel;
import app.database.entity.MaskLayout;
import app.sticker.adapter.FreeBackgroundAdapter;
import app.util2.ShopUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商店
 */
public class StickerShopFragment extends Fragment implements FreeBackgroundAdapter.FreeBackgroundListener {
    /**
     * These keys are shared by newInstance, restoreState and onSaveInstanceState. Renaming one stops older bundles
     * from restoring that value.
     */
    protected static final String KEY_BACKGROUND_COLOR = "key_background_color";
    private static final String KEY_BACKGROUND_TYPE = "key-background-type";
    private static final String KEY_IS_FROM_EDITOR = "key_is_from_editor";
    /**
     * Only newInstance writes this key and onSaveInstanceState does not, so after recreation
     * restoreState falls back to -1.
     */
    private static final String BACKGROUND_POSITION = "selectPosition";
    public static final String KEY_IS_SHOW_DOWNLOAD_ICON = "key_is_show_download_icon";
    public static final String KEY_POSITION = "key_position";
    private static final String SHOP_STYLE_TYPE = "shop_style_type";
    private static final String SHOP_IMAGE_SIZE = "shop_image_size";
    protected static final String REQUEST_CODE = "shop_request_code";
    private static final String IS_IMMERSIVE_STATUS_BAR = "isImmersiveStatusBar";
    private static final String KEY_IS_FOLLOW_SYSTEM = "key_is_follow_system";
    public boolean immersiveStatusBar = false;

    public RecyclerView recyclerView;
    public FreeBackgroundAdapter adapter;

    public RequestManager requestManager;
    public LinearLayout container;

    public StickerRepository stickerRepository;
    public WorkManager bgManager;
    /**
     * Holds one WorkInfo LiveData per download path, so registering a path again drops the
     * observers of the LiveData it replaces instead of stacking them.
     */
    private final Map<String, LiveData<List<WorkInfo>>> progressLiveData = new HashMap<>();
    /**
     * 0 selects the white-background layout and 1 the black one; onCreateView inflates nothing for
     * other values.
     */
    public int backgroundType;
    public int requestCode;
    public int backgroundColor;

    /**
     * This list is shared with the adapter constructor, the observers and the download tasks. The
     * free-sticker observer refills it in place rather than reassigning it.
     */
    public ArrayList<MaskLayout> stickers = new ArrayList<>();

    public boolean applied = false;
    /**
     * The free-sticker observer compares this with list index plus one. -1 means nothing is
     * selected.
     */
    public int selectPosition = -1;
    public int freePosition;
    public NetworkReceiver networkReceiver;
    public boolean networkAvailable = true;
    public String styleType;
    public ArrayList itemList = new ArrayList<>();
    /**
     * DownloadStateObserver writes a working value here before copying it onto a sticker.
     */
    public int progress = 0;
    public boolean fromEditor = false;
    public int imageSize = 2;
    public boolean showDownloadIcon = true;
    public int scrollPosition = 0;
    /**
     * Set when the selected item's file was found missing and the selection was cleared.
     */
    public boolean selectionLost = false;


    /**
     * Packs the settings into the arguments that onCreate reads. The background color is always
     * white and the download icon is always off here. scrollPosition is not passed, so it keeps
     * its initial 0.
     */
    public static StickerShopFragment newInstance(int backgroundType, int selectPosition, boolean isFromEditor, int imageSize, String styleType, int requestCode, boolean isImmersiveStatusBar, boolean isFollowSystem) {
        StickerShopFragment shopFragment = new StickerShopFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_BACKGROUND_TYPE, backgroundType);
        bundle.putInt(BACKGROUND_POSITION, selectPosition);
        bundle.putBoolean(KEY_IS_FROM_EDITOR, isFromEditor);
        bundle.putInt(KEY_BACKGROUND_COLOR, Color.WHITE);
        bundle.putInt(SHOP_IMAGE_SIZE, imageSize);
        bundle.putString(SHOP_STYLE_TYPE, styleType);
        bundle.putInt(REQUEST_CODE, requestCode);
        bundle.putBoolean(IS_IMMERSIVE_STATUS_BAR, isImmersiveStatusBar);
        bundle.putBoolean(KEY_IS_SHOW_DOWNLOAD_ICON, false);
        bundle.putBoolean(KEY_IS_FOLLOW_SYSTEM, isFollowSystem);
        shopFragment.setArguments(bundle);
        return shopFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        SharedPreferences mSharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        mSharedPref.getBoolean("needUpdate", false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After restoring, ShopUtils.label replaces styleType and may replace backgroundType: 0
        // for "white", 1 for "default". Other styles keep the restored type.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
            String shopStyle = ShopUtils.label;
            styleType = shopStyle;
            if ("white".equals(shopStyle)) {
                backgroundType = 0;
            } else if ("default".equals(shopStyle)) {
                backgroundType = 1;
            }
        } else {
            // With no saved state the values come from the arguments. restoreState ignores null, so the fields
            // keep their initializers.
            restoreState(getArguments());
        }

    }

    /**
     * Reads each persisted field, using a default when a key is missing. showDownloadIcon and
     * scrollPosition fall back to their current values. A null bundle leaves every field as it is.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            backgroundType = savedInstanceState.getInt(KEY_BACKGROUND_TYPE, 0);
            selectPosition = savedInstanceState.getInt(BACKGROUND_POSITION, -1);
            // A missing key gives true here, unlike the field's initial false.
            fromEditor = savedInstanceState.getBoolean(KEY_IS_FROM_EDITOR, true);
            backgroundColor = savedInstanceState.getInt(KEY_BACKGROUND_COLOR, Color.WHITE);
            imageSize = savedInstanceState.getInt(SHOP_IMAGE_SIZE, 2);
            // Bundle.getString with a default also returns "default" when the stored value is
            // null, as it is when newInstance got a null styleType.
            styleType = savedInstanceState.getString(SHOP_STYLE_TYPE, "default");
            requestCode = savedInstanceState.getInt(REQUEST_CODE, -1);
            immersiveStatusBar = savedInstanceState.getBoolean(IS_IMMERSIVE_STATUS_BAR, false);
            showDownloadIcon = savedInstanceState.getBoolean(KEY_IS_SHOW_DOWNLOAD_ICON, showDownloadIcon);
            scrollPosition = savedInstanceState.getInt(KEY_POSITION, scrollPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Any other type returns a null view, so the fragment has no view and onViewCreated is not
        // called.
        if (backgroundType == 0) {
            view = inflater.inflate(R.layout.sticker_free_fragment_shop_layout_white_bg, container, false);
        } else if (backgroundType == 1) {
            view = inflater.inflate(R.layout.sticker_free_fragment_shop_layout_black_bg, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.free_shop_recycler);
        requestManager = Glide.with(this);
        container = view.findViewById(R.id.ll_free_bg);
        // Unlike ScrollListener, this records the first completely visible position, once
        // scrolling settles (state 0 is idle). When no item is fully visible, it stores
        // RecyclerView.NO_POSITION, which is -1.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == 0) {
                    RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                        if (gridLayoutManager != null) {
                            scrollPosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
            }
        });
        // Two columns. The adapter receives the same stickers list instance held by this fragment.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new FreeBackgroundAdapter(getActivity(), requestManager, stickers, showDownloadIcon);
        recyclerView.setAdapter(adapter);
        // The fragment receives the adapter's FreeBackgroundListener callbacks.
        adapter.listener = this;
        Activity activity = getActivity();
        if (activity != null) {
            StickerViewModel viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())
                    .create(StickerViewModel.class);
            // Each delivery replaces stickers with the new database rows. Example: if ids 3 and 7
            // were downloading and the new rows hold 3 and 9, row 3 keeps downloadState 1 and row
            // 9 keeps its stored state.
            viewModel.getFreeStickers().observe(getViewLifecycleOwner(), new Observer() {
                @Override
                public void onChanged(Object o) {
                    List<MaskLayout> layoutItems = (List<MaskLayout>) o;
                    if (layoutItems != null && stickers != null) {
                        // Keep the downloading state of items that were already downloading.
                        ArrayList<Long> list = new ArrayList<>();
                        for (MaskLayout layoutItem : stickers) {
                            if (layoutItem.downloadState == 1) {
                                list.add(layoutItem.id);
                            }
                        }

                        for (MaskLayout layoutItem : layoutItems) {
                            if (list.contains(layoutItem.id)) {
                                layoutItem.downloadState = 1;
                            }
                        }
                        // The list is refilled in place rather than replaced, since other objects
                        // hold a reference to it.
                        stickers.clear();
                        stickers.addAll(layoutItems);

                        for (int i = 0; i < stickers.size(); i++) {
                            MaskLayout sticker = stickers.get(i);
                            if (sticker.downloadState == 1) {
                                // bgManager may still be null on the first delivery, because onViewCreated
                                // assigns it only after registering this observer.
                                if (bgManager == null) {
                                    bgManager = WorkManager.getInstance(getActivity());
                                }
                                if (bgManager != null) {
                                    // Work is found by tag, using the sticker's downloadPath as
                                    // the tag, and DownloadObserver then reports its progress.
                                    LiveData<List<WorkInfo>> liveData = bgManager.getWorkInfosByTagLiveData(sticker.downloadPath);
                                    // put returns the LiveData stored earlier for this path, and
                                    // removing its observers leaves one observer per path after
                                    // repeated deliveries.
                                    LiveData<List<WorkInfo>> previous = progressLiveData.put(sticker.downloadPath, liveData);
                                    if (previous != null) {
                                        previous.removeObservers(getViewLifecycleOwner());
                                    }
                                    liveData.observe(getViewLifecycleOwner(), new DownloadObserver(StickerShopFragment.this));
                                }
                            }
                            // A downloaded item whose file is gone is reset to not downloaded.
                            if (sticker.freeType == 2 && !TextUtils.isEmpty(sticker.localPath)) {
                                boolean exists = new File(sticker.localPath).exists();
                                if (!exists) {
                                    sticker.freeType = 1;
                                    sticker.progress = 0;
                                    sticker.downloadState = 0;
                                    // This writes back the same object, which was already changed
                                    // in place above.
                                    stickers.set(i, sticker);
                                    // Example: with selectPosition 3, the item at index 2 is the
                                    // selected one. If its file is missing, the selection is
                                    // cleared.
                                    if (selectPosition == i + 1) {
                                        selectionLost = true;
                                        selectPosition = -1;
                                    }
                                    // The database write runs on a new thread, outside the main
                                    // thread that delivers LiveData updates.
                                    new Thread(new StickerDownloadTask(StickerShopFragment.this, sticker)).start();
                                }
                            }
                        }

                        FreeBackgroundAdapter adapter = StickerShopFragment.this.adapter;
                        ArrayList<MaskLayout> items = StickerShopFragment.this.stickers;

                        if (items != null) {
                            adapter.items.clear();
                            adapter.items.addAll(items);
                            adapter.notifyDataSetChanged();
                        }
                        // After each refresh the list returns to the position recorded by the
                        // scroll listener or restored from saved state.
                        recyclerView.scrollToPosition(scrollPosition);
                    }
                }
            });
        }
        // These are assigned after the observer is registered. The observer fetches bgManager
        // itself if it is still null, and the download tasks skip the write while
        // stickerRepository is null.
        stickerRepository = app.database.dao.DownloadDbManager.getInstance(getActivity()).getDao();
        bgManager = WorkManager.getInstance(getActivity());

        if (getActivity() != null) {
            networkReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Unregistered in onDestroyView when both the receiver and the activity are non-null.
            getActivity().registerReceiver(networkReceiver, filter);
        }

        // White is the default, so only a non-white color is applied to the container.
        if (backgroundColor != Color.WHITE) {
            if (container != null) {
                container.setBackgroundColor(backgroundColor);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_BACKGROUND_TYPE, backgroundType);
        outState.putBoolean(KEY_IS_FROM_EDITOR, fromEditor);
        outState.putInt(KEY_BACKGROUND_COLOR, backgroundColor);
        outState.putInt(SHOP_IMAGE_SIZE, imageSize);
        outState.putString(SHOP_STYLE_TYPE, styleType);
        outState.putInt(REQUEST_CODE, requestCode);
        outState.putBoolean(IS_IMMERSIVE_STATUS_BAR, immersiveStatusBar);
        outState.putBoolean(KEY_IS_SHOW_DOWNLOAD_ICON, showDownloadIcon);
        outState.putBoolean(KEY_IS_FOLLOW_SYSTEM, false);
        // Saving the scroll position lets the list return to it after the fragment is recreated.
        outState.putInt(KEY_POSITION, scrollPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the registration in onViewCreated, which creates a new receiver for each
        // view.
        if (networkReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data whose request code matches the one from the arguments is
        // handled. The local path and freePosition go back to the host activity, which is then
        // finished.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == this.requestCode) {
                String localPath = data.getStringExtra("key_local_path");
                if (getActivity() != null) {
                    applied = true;
                    Intent intent = new Intent();
                    intent.putExtra("freePath", localPath);
                    intent.putExtra("freePosition", freePosition);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    Toast
                            .makeText(getActivity().getApplication(), getActivity().getResources().getString(R.string.sticker_shop_is_apply), Toast.LENGTH_SHORT)
                            .show();
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * This is an inner class, so it updates this fragment's networkAvailable field directly.
     */
    public final class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // ShopUtils.isNetworkAvailable sets the flag, and a toast appears only when it
                    // reports no network.
                    networkAvailable = ShopUtils.isNetworkAvailable(context);
                    if (!networkAvailable) {
                        Toast.makeText(getActivity(), R.string.fenvaro_no_network, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
