/*
 * Shows the detail screen for one sticker of the kind named by the "shop_editor_type" argument
 * ("poster", "splicing" or "free"), with the other settings read from the arguments in onCreate.
 * onViewCreated binds the views, registers a connectivity receiver that onDestroyView unregisters,
 * and starts observing the matching database rows with observers that are given this fragment. A
 * tap on the download button checks the network and enqueues a WorkManager download through
 * startDownload, which sets isDownloading so further taps are ignored. Once no download is
 * running, a tap on the progress view calls applySticker, which either returns the downloaded
 * sticker's local path to the calling activity or opens the image picker.
 */
package app.sticker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.stickershop.R;
import com.fenvaro.lib.photos.stickershop.view.DownLoadProgressView;
import com.fenvaro.lib.photos.stickershop.view.DrawableCenterTextView;

import java.util.ArrayList;
import java.util.Objects;

import app.database.dao.DownloadDbManager;
import app.database.dao.MaterialDaoImpl;
import app.database.dao.PosterItemQuery;
import app.database.dao.SplicingItemQuery;
import app.database.dao.StickerViewModel;
import app.database.entity.BackgroundLayout;
import app.database.entity.LayoutItem;
import app.database.entity.MaskLayout;
import app.database.entity.WatermarkLayout;
import androidx.room.RoomSQLiteQuery;
import picker.PickerLauncher;
import app.service.ServiceHandle;
import app.service.ServiceProvider;
import app.util.ArrayUtils;
import app.util2.ShopUtils;

public class ShopDetailFragment extends Fragment implements View.OnClickListener {
    public AppCompatImageView detailImage;
    public AppCompatImageView closeButton;
    public DownLoadProgressView downloadProgress;
    public DrawableCenterTextView downloadButton;
    public ConnectivityReceiver connectivityReceiver;
    /**
     * Only the field matching editorType is read: splicingSticker for "splicing", posterSticker
     * for "poster", freeSticker for "free". Each is null until assigned, and applySticker and
     * onClick treat null as not downloaded or as nothing to download.
     */
    public WatermarkLayout splicingSticker;
    public BackgroundLayout posterSticker;
    public MaskLayout freeSticker;
    public ConstraintLayout mainLayout;
    public ArrayList<LayoutItem> pendingItems = new ArrayList<>();
    public ArrayList<LayoutItem> downloadedItems = new ArrayList<>();
    public ServiceHandle statsTracker;
    public boolean isImmersiveStatusBar;
    /**
     * Apply label for the progress view, loaded in onViewCreated; updateDownloadState writes it in
     * both of its branches.
     */
    public String applyText = "";

    /**
     * Shown as "N%" in the progress view when a download starts, e.g. 0 gives "0%".
     */
    public int downloadPercent = 0;
    /**
     * Set by startDownload once a download is enqueued; while true, both click targets in onClick
     * return early and updateDownloadState leaves the views untouched.
     */
    public boolean isDownloading = false;
    /**
     * Selects which sticker field, query and picker limits apply. onCreate overwrites it from
     * "shop_editor_type", and if that key is absent it becomes null, so none of the "poster",
     * "splicing" or "free" branches runs.
     */
    public String editorType = "free";
    public String styleType = "default";
    /**
     * Exact number of images asked from the picker for poster and splicing stickers; onCreate
     * reads it with default 2 when arguments exist.
     */
    public int imageSize = 0;
    public String fileName;
    /**
     * Passed to PickerLauncher as the request code; stays -1 when the argument is missing.
     */
    public int requestCode = -1;
    public String tag;
    /**
     * When true, applySticker finishes the activity with the local path instead of launching the
     * picker.
     */
    public boolean isFromEditor = false;

    /**
     * Finds the local path of the current sticker and delivers it only when the sticker is
     * downloaded, a stats handle exists and the fragment is attached; otherwise it resets the UI
     * so the download button shows again. Example: editorType "poster" with
     * posterSticker.downloaded false leaves isLocked false, so the progress view is hidden and the
     * download button shown.
     */
    public final void applySticker() {
        String localPath = "";
        boolean isLocked = false;
        if ("poster".equals(editorType)) {
            isLocked = posterSticker != null && posterSticker.downloaded;
            if (isLocked) {
                localPath = posterSticker.localPath;
            }
        } else if ("free".equals(editorType)) {
            isLocked = freeSticker != null && freeSticker.downloaded;
            if (isLocked) {
                localPath = freeSticker.localPath;
            }
        } else if ("splicing".equals(editorType)) {
            isLocked = splicingSticker != null && splicingSticker.downloaded;
            if (isLocked) {
                localPath = splicingSticker.localPath;
            }
        }
        // statsTracker is set only in onViewCreated when a ServiceProvider is available, so
        // without one this falls through to the reset branch.
        if (statsTracker != null && getActivity() != null && isLocked) {
            if (isFromEditor) {
                Intent intent = new Intent();
                // The caller reads the path from the "key_local_path" extra of the RESULT_OK
                // intent.
                intent.putExtra("key_local_path", localPath);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                // free layouts take 2 to 9 images, the others exactly the configured size
                if ("free".equals(editorType)) {
                    PickerLauncher.launch(getActivity(), requestCode, 2, 9);
                } else {
                    // Minimum and maximum are the same, so imageSize 4 asks for exactly four
                    // images.
                    PickerLauncher.launch(getActivity(), requestCode, imageSize, imageSize);
                }
            }
        } else {
            downloadProgress.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        SharedPreferences localSharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
        boolean needUpdate = localSharedPreferences.getBoolean("needUpdate", false);
    }

    @Override
    public final void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Reads the launch arguments; with no arguments every field keeps its initializer, e.g.
        // editorType stays "free" and requestCode stays -1.
        Bundle localBundle = getArguments();
        if (localBundle != null) {
            int paramInt = localBundle.getInt("key-background-type", 0);
            // When arguments exist but lack the key, mSelectPosition becomes 0 rather than its -1
            // initializer.
            this.mSelectPosition = localBundle.getInt("shop_select_position", 0);
            String groupName = localBundle.getString("groupName");
            String imagePath = localBundle.getString("shop_image_path");
            TextUtils.isEmpty(imagePath);
            this.editorType = localBundle.getString("shop_editor_type");
            this.styleType = localBundle.getString("shop_style_type");
            this.imageSize = localBundle.getInt("shop_image_size", 2);
            this.requestCode = localBundle.getInt("shop_request_code", -1);
            this.isImmersiveStatusBar = localBundle.getBoolean("isImmersiveStatusBar", false);
            this.fileName = localBundle.getString("shop_file_name");
            // Falls back to the current value, false, when the key is missing.
            this.isFromEditor = localBundle.getBoolean("key_is_from_editor", isFromEditor);
        }
    }

    @Override
    public final void onDestroyView() {
        // Unregisters the receiver registered in onViewCreated, matching the view lifecycle;
        // skipped if it was never registered or the fragment is no longer attached.
        super.onDestroyView();
        if (this.connectivityReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(this.connectivityReceiver);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds views and click handlers, then, when attached, registers the connectivity
        // receiver, fetches the stats handle and starts observing the sticker for editorType. The
        // observers use getViewLifecycleOwner, so they stop when the view is destroyed, and a
        // recreated view registers new ones.
        this.detailImage = view.findViewById(R.id.shop_detail_image);
        this.closeButton = view.findViewById(R.id.shop_detail_close);
        this.downloadProgress = view.findViewById(R.id.shop_detail_download_progress);
        this.downloadButton = view.findViewById(R.id.shop_detail_download);
        this.mainLayout = view.findViewById(R.id.shop_detail_main);
        // Without an immersive status bar the root layout applies system window insets, keeping
        // content clear of the status bar.
        if (!isImmersiveStatusBar) {
            this.mainLayout.setFitsSystemWindows(true);
        }

        // All three views route to onClick, which tells them apart by view id.
        this.closeButton.setOnClickListener(this);
        this.downloadProgress.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);

        // Any other styleType keeps the background set in the layout.
        if ("default".equals(styleType)) {
            this.mainLayout.setBackgroundColor(requireContext().getColor(R.color.sticker_shop_detail_default_bg_color));
        } else if ("white".equals(styleType)) {
            this.mainLayout.setBackgroundColor(requireContext().getColor(R.color.sticker_shop_detail_white_bg_color));
        }
        if (getActivity() != null) {
            DownloadDbManager.getInstance(getActivity()).getDao();
            WorkManager.getInstance(getActivity());

            Context context = getActivity();
            if (context != null) {
                this.connectivityReceiver = new ConnectivityReceiver();

                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                // Registered here and unregistered in onDestroyView. The receiver only updates
                // isNetworkAvailable and shows a toast.
                context.registerReceiver(this.connectivityReceiver, filter);
            }

            // applySticker depends on this handle; without a provider statsTracker stays null.
            ServiceProvider provider = ArrayUtils.getServiceProvider();
            if (provider != null) {
                statsTracker = provider.getHandle();
            }
            applyText = requireContext().getString(R.string.fenvaro_apply);

            if ("poster".equals(editorType)) {
                // The application factory's create builds a new StickerViewModel each time instead
                // of returning one stored for the activity.
                StickerViewModel stickerViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(StickerViewModel.class);
                String name = this.fileName;
                MaterialDaoImpl dao = (MaterialDaoImpl) stickerViewModel.getDatabase();
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PosterSticker WHERE fileName = ?", 1);
                // A null fileName is bound as SQL NULL, and "fileName = NULL" matches no row in
                // SQL.
                if (name == null) {
                    query.bindNull(1);
                } else {
                    query.bindString(1, name);
                }
                // Room re-runs the query whenever the PosterSticker table is invalidated and
                // pushes each result to the observer; false means the query is not run inside a
                // transaction.
                dao.database.getInvalidationTracker().createLiveData(new String[]{"PosterSticker"}, false, new PosterItemQuery(dao, query)).observe(getViewLifecycleOwner(), new StickerChangeObserver(this));
            } else if ("splicing".equals(editorType)) {
                StickerViewModel stickerViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(StickerViewModel.class);
                String name = this.fileName;
                MaterialDaoImpl dao = (MaterialDaoImpl) stickerViewModel.getDatabase();
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SplicingSticker WHERE fileName = ?", 1);
                if (name == null) {
                    query.bindNull(1);
                } else {
                    query.bindString(1, name);
                }
                // Same pattern as the poster branch, watching the SplicingSticker table instead.
                dao.database.getInvalidationTracker().createLiveData(new String[]{"SplicingSticker"}, false, new SplicingItemQuery(dao, query)).observe(getViewLifecycleOwner(), new BackgroundInfoObserver(this));
            } else if ("free".equals(editorType)) {
                StickerViewModel stickerViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(StickerViewModel.class);
                // Free stickers come from the view model's own LiveData rather than a fileName
                // query.
                stickerViewModel.getFreeStickers().observe(getViewLifecycleOwner(), new FreeStickerListObserver(this));
            }
        }
    }

    @Override
    public final void onClick(View paramView) {
        // Dispatches by view id: the download button starts a download, the close button finishes
        // the activity, and the progress view applies the sticker.
        int id = paramView.getId();
        if (id == R.id.shop_detail_download) {
            // Ignored while a download is running, so a second tap cannot enqueue another work
            // request.
            if (isDownloading) {
                return;
            }
            if (ShopUtils.isNetworkAvailable(getActivity())) {
                // Swaps the button for the progress view and shows the current percent, e.g. "0%"
                // before any progress arrives.
                downloadProgress.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);

                downloadProgress.setText(downloadPercent + "%");
                if (getActivity() != null) {
                    if ("poster".equals(editorType)) {
                        if (posterSticker != null) {
                            // Passes the row's downloadState so startDownload can refuse a sticker
                            // already being downloaded.
                            startDownload(posterSticker.downloadState, posterSticker);
                        }
                    } else if ("splicing".equals(editorType)) {
                        if (splicingSticker != null) {
                            startDownload(splicingSticker.downloadState, splicingSticker);
                        }
                    } else if ("free".equals(editorType)) {
                        if (freeSticker != null) {
                            startDownload(freeSticker.downloadState, freeSticker);
                        }
                    }
                }
            } else {
                Toast.makeText(getActivity(), R.string.fenvaro_no_network, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.shop_detail_close) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (id == R.id.shop_detail_download_progress) {
            // While downloading, taps on the progress view do nothing; afterwards they apply the
            // sticker.
            if (isDownloading) {
                return;
            }
            // Taps that ShopUtils.isRepeatClick(500) reports as repeats are dropped, so a quick
            // double tap applies only once.
            if (!ShopUtils.isRepeatClick(500)) {
                applySticker();
            }
        }
    }

    /**
     * Set from "shop_select_position" in onCreate; stays -1 only when no arguments were given.
     */
    public int mSelectPosition = -1;

    @Override
    public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        return paramLayoutInflater.inflate(R.layout.sticker_fragment_shop_detail, paramViewGroup, false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * animType is the row's downloadState: 1 shows a toast and returns without touching
     * isDownloading; any other value marks a download as running and, for a non-null item,
     * enqueues the work and observes its WorkInfo.
     */
    public final void startDownload(int animType, LayoutItem layoutItem) {
        if (animType == 1) {
            Toast.makeText(getActivity(), "Downloading!", Toast.LENGTH_SHORT).show();
            return;
        }
        isDownloading = true;
        if (layoutItem != null) {
            LiveData<WorkInfo> liveData = DownLoadSingleFileWork.enqueueDownload(getActivity(), layoutItem);
            if (liveData != null) {
                // DownloadWorkObserver receives this fragment; the observer is tied to the view
                // lifecycle and is removed when the view is destroyed.
                liveData.observe(getViewLifecycleOwner(), new DownloadWorkObserver(this));
            }
        }
    }

    /**
     * Static helper that loads url into detailImage with Glide, bound to the fragment's lifecycle;
     * null or empty urls are ignored and a failed load shows ic_no_date.
     */
    public static void loadImage(ShopDetailFragment fragment, String url) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(fragment).load(url).error(R.drawable.ic_no_date).into(fragment.detailImage);
        }
    }

    /**
     * Starts true and is updated by ConnectivityReceiver on each connectivity broadcast.
     */
    public boolean isNetworkAvailable = true;

    /**
     * Matches the buttons to whether the sticker is downloaded, unless a download is running. b
     * true shows the progress view full at 100 with the apply text; b false shows the download
     * button and resets progress to 0. Both branches set the same ripple background.
     */
    public static void updateDownloadState(ShopDetailFragment fragment, boolean b) {
        if (!fragment.isDownloading) {
            if (b) {
                fragment.downloadButton.setVisibility(View.GONE);
                fragment.downloadProgress.setProgress(100);
                fragment.downloadProgress.setText(fragment.applyText);
                fragment.downloadProgress.setBackground(fragment.requireContext().getDrawable(R.drawable.sticker_download_ripple));
                fragment.downloadProgress.setVisibility(View.VISIBLE);
            } else {
                fragment.downloadButton.setVisibility(View.VISIBLE);
                fragment.downloadProgress.setVisibility(View.GONE);
                fragment.downloadProgress.setProgress(0);
                fragment.downloadProgress.setBackground(fragment.requireContext().getDrawable(R.drawable.sticker_download_ripple));
                fragment.downloadProgress.setText(fragment.applyText);
            }
        }
    }

    /**
     * Inner, non-static receiver, so it can write the fragment's isNetworkAvailable; registered
     * for CONNECTIVITY_CHANGE in onViewCreated.
     */
    public final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action throws NullPointerException here.
            Objects.requireNonNull(action);
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ShopDetailFragment.this.isNetworkAvailable = ShopUtils.isNetworkAvailable(context);
                // Only a lost network shows a toast; regaining it is silent.
                if (!ShopDetailFragment.this.isNetworkAvailable) {
                    Objects.requireNonNull(ShopDetailFragment.this);
                    Toast.makeText(ShopDetailFragment.this.getActivity(), R.string.fenvaro_no_network, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
