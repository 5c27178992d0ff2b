/*
 * Shows the detail page of one sticker group. It looks the group's row up by file name to fill the
 * title, introduction and images, and lets the user download the group through a WorkManager job
 * tagged with the group name. The click handler, the work-info observer and the connectivity
 * receiver all update downloadState and the same views, so onViewCreated must bind the views
 * before observeDownloads acts on them. Progress reaches the screen through posted ProgressUpdater
 * runnables, guarded by lastProgress. Using the group either returns its name to a plain host
 * activity or, inside StickerShowActivity, launches a picker whose result opens the photo editor
 * on this group.
 */
package app.sticker;

import com.fenvaro.lib.photos.download.remote.DownloadPaths;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import app.strings.StringsCache;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.action.ActionLauncher;
import app.database.dao.DownloadDbManager;
import app.database.dao.GroupLookupSingleCallable;
import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.dao.StickerViewModel;
import app.database.entity.SpliceLayout;
import androidx.room.RoomSQLiteQuery;
import app.fragment.callback.VoidCallback;
import app.glide.drawable.AspectRatioDrawableTarget;
import app.service.ServiceHandle;
import app.service.ServiceProvider;
import app.util.ArrayUtils;
import app.util2.ShopUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.download.remote.DownLoadStickerWork;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.stickershop.R;
import com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity;
import com.fenvaro.lib.photos.stickershop.view.DownLoadProgressView;

import editor.ui.SwitchObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class StickerDetailFragment extends Fragment implements View.OnClickListener {
    public String groupName;
    public ConnectivityReceiver receiver;
    public int backgroundType = 0;
    /**
     * Holds the WorkManager obtained in onAttach. observeDownloads observes nothing while it is
     * null, and the connectivity receiver cancels work through it.
     */
    public WorkManager stickerRepository;
    public AppCompatTextView downloadButton, useButton;
    public DownLoadProgressView progressView;
    /**
     * Download phase of this page: 0 idle, 1 enqueued from here, 2 running with progress, 3 failed
     * or cancelled, 4 succeeded. It starts at 0, so a fresh fragment accepts a download click.
     */
    public int downloadState;
    /**
     * Set in onViewCreated only when the context implements VoidCallback. The close button calls
     * its onDone and does nothing while it is null.
     */
    public VoidCallback listener;
    /**
     * Percent last applied by a ProgressUpdater. A RUNNING update is posted only when it is
     * higher, and the FAILED branch resets it to 0.
     */
    public int lastProgress = 0;
    /**
     * Id of the request enqueued by this instance's last download click. It is null until then,
     * which makes pickWorkInfo choose by work state instead.
     */
    private UUID requestId;

    /**
     * These bundle keys must match the ones read back in onCreate. The "key-group-name" key is also
     * the result extra returned to a plain host activity.
     */
    public static StickerDetailFragment newInstance(int backgroundType, String groupName, boolean isFromEditor,
            boolean isImmersiveStatusBar) {
        StickerDetailFragment fragment = new StickerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key-background-type", backgroundType);
        bundle.putString("key-group-name", groupName);
        bundle.putBoolean("key_is_from_editor", isFromEditor);
        bundle.putBoolean("isImmersiveStatusBar", isImmersiveStatusBar);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Registers the connectivity receiver on the given context. onDestroy unregisters that same
     * receiver object through getContext().
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // WorkManager.getInstance returns the process-wide instance, so the request enqueued
        // through the application context in onClick lands in the same queue observed through this
        // field.
        stickerRepository = WorkManager.getInstance(context);
        receiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive may run soon after this call,
        // before onViewCreated binds the views. The receiver's null checks on the views cover that
        // case.
        context.registerReceiver(receiver, filter);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Only 0 and 1 inflate a layout. Any other value makes onCreateView return a null view.
            backgroundType = arguments.getInt("key-background-type", 0);
            // May be null when not supplied. The lookups then bind NULL, and "fileName = NULL"
            // matches no row in SQL, so no title or images come from the database.
            groupName = arguments.getString("key-group-name");
            arguments.getBoolean("key_is_from_editor");
            arguments.getBoolean("isImmersiveStatusBar");
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = null;
        if (backgroundType == 0) {
            view = inflater.inflate(R.layout.sticker_fragment_detail_layout_white_bg, container, false);
        } else if (backgroundType == 1) {
            view = inflater.inflate(R.layout.sticker_fragment_detail_layout_black_bg, container, false);
        }
        if (view != null) {
            // Root clicks reach onClick, which acts only on the close, download and use ids.
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Context context = getContext();
        if (context != null) {
            // Pairs with the registration in onAttach. Unregistering a receiver that is not
            // registered throws IllegalArgumentException.
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    public final void onClick(View v) {
        // Dispatches on the clicked view's id. The download and use branches drop a click whenever
        // ShopUtils.isRepeatClick(500L) returns true.
        int id = v.getId();
        if (id == R.id.sticker_detail_close) {
            if (listener != null) {
                listener.onDone();
            }
        } else if (id == R.id.sticker_detail_download) {
            if (!ShopUtils.isRepeatClick(500L)) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                if (isNetworkAvailable()) {
                    // Only idle (0) or failed/cancelled (3) may start a download. A click while
                    // enqueued, running or done is ignored.
                    if (downloadState != 0 && downloadState != 3) {
                        return;
                    }
                    // Marked as enqueued before the request exists, so the observer's FAILED
                    // branch, which only acts on states 1 and 2, resets the page if this request
                    // fails.
                    downloadState = 1;
                    downloadButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setText("0%");
                    String name = groupName;
                    Context applicationContext = context.getApplicationContext();
                    // constraints of the download work
                    Constraints constraints =
                            new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
                    HashMap map = new HashMap<>();
                    map.put("groupName", name);
                    Data inputData = new Data(map);
                    Data.toByteArrayInternal(inputData);
                    // work request tagged with the group name
                    OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DownLoadStickerWork.class);
                    builder.setConstraints(constraints);
                    // The tag is what observeDownloads queries and what the connectivity receiver
                    // cancels, so both find this group's work by name alone.
                    OneTimeWorkRequest.Builder taggedBuilder = builder.addTag(name);
                    taggedBuilder.setInputData(inputData);
                    OneTimeWorkRequest request = taggedBuilder.build();
                    // Kept so pickWorkInfo picks this request out of every work info under the
                    // same tag, for example older finished runs of the group.
                    requestId = request.getId();
                    WorkManager.getInstance(applicationContext).enqueue(request);
                    // The observer registered in onViewCreated also reads requestId on each
                    // change, so both observers pick this request once its info arrives.
                    observeDownloads();
                } else {
                    // Offline: downloadState and the buttons stay unchanged, and only a toast is
                    // shown.
                    Toast.makeText(context, R.string.sticker_network_tips, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.sticker_detail_use) {
            if (!ShopUtils.isRepeatClick(500L)) {
                Activity activity = getActivity();
                if (activity != null) {
                    // Inside StickerShowActivity the picker is launched with request code 1, and
                    // onActivityResult later consumes its result. Any other host just gets the
                    // group name back.
                    if (activity instanceof StickerShowActivity) {
                        ServiceProvider provider = ArrayUtils.getServiceProvider();
                        if (provider != null) {
                            ServiceHandle handle = provider.getHandle();
                            if (handle != null) {
                                FragmentActivity host = getActivity();
                                if (host != null) {
                                    ((ActionLauncher) handle).launch(host, this, 1);
                                }
                            }
                        }
                    } else {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("key-group-name", groupName);
                        // The group name goes back under the same key newInstance used. The host
                        // then finishes, closing this page.
                        activity.setResult(Activity.RESULT_OK, resultIntent);
                        activity.finish();
                    }
                }
            }
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Warns on each view creation when offline. The lookups below still run, since they read
        // the local Room database.
        if (!isNetworkAvailable()) {
            Toast.makeText(view.getContext(), R.string.sticker_network_tips, Toast.LENGTH_SHORT).show();
        }
        AppCompatTextView tvTitle = view.findViewById(R.id.sticker_detail_title);
        AppCompatTextView tvIntro = view.findViewById(R.id.sticker_detail_introduction);
        ImageView group_display = view.findViewById(R.id.sticker_group_display);
        ImageView group_model = view.findViewById(R.id.sticker_group_model);
        AppCompatImageView close = view.findViewById(R.id.sticker_detail_close);
        // Close, download and use all route to onClick. The progress view gets no click listener.
        this.downloadButton = view.findViewById(R.id.sticker_detail_download);
        this.downloadButton.setOnClickListener(this);
        this.progressView = view.findViewById(R.id.sticker_detail_download_progress);
        close.setOnClickListener(this);
        this.useButton = view.findViewById(R.id.sticker_detail_use);
        this.useButton.setOnClickListener(this);
        Context context = getContext();
        if (context != null) {
            // Built once and reused for both images below, each time with a new model and target.
            RequestBuilder<android.graphics.drawable.Drawable> drawableGlideRequest = Glide.with(context).asDrawable();
            if (context instanceof VoidCallback) {
                this.listener = (VoidCallback) context;
            }
            StringsCache.get(context, DownloadPaths.inChina);
            StickerRepository stickerDao = DownloadDbManager.getInstance(context).getDao();
            MaterialDaoImpl daoImpl = (MaterialDaoImpl) stickerDao;
            // Room query for the group row whose fileName equals groupName. Index 1 is its single
            // "?" argument.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup WHERE fileName = ?", 1);
            if (groupName == null) {
                query.bindNull(1);
            } else {
                query.bindString(1, groupName);
            }
            // Room's createLiveData re-runs the callable whenever the StickerGroup table is
            // invalidated, so a write to that table refreshes the page. Passing false runs the
            // query outside a transaction, and the view lifecycle owner stops the observation at
            // onDestroyView.
            daoImpl.database.getInvalidationTracker().createLiveData(new String[]{"StickerGroup"}, false,
                    new GroupLookupSingleCallable(daoImpl, query)).observe(getViewLifecycleOwner(), value -> {
                SpliceLayout stickerGroup = (SpliceLayout) value;
                // On a null result the views keep what the layout inflated.
                if (stickerGroup != null) {
                    // localized group title, if one is known
                    String name;
                    if (groupName != null) {
                        // Falls back to the row's enName when StringsCache has no entry for this
                        // group name.
                        name = StringsCache.strings.get(groupName);
                    } else {
                        name = null;
                    }
                    if (name != null) {
                        tvTitle.setText(name);
                    } else {
                        tvTitle.setText(stickerGroup.enName);
                    }
                    // The row's stickerSize fills the placeholder of the introduction format
                    // string.
                    tvIntro.setText(getString(R.string.sticker_detail_introduction, stickerGroup.stickerSize));
                    if (stickerGroup.displayImg != null) {
                        // Image URL is the DownloadPaths thumbnail base followed by the row's
                        // image name. The target receives the drawable for the given ImageView.
                        String itemPath = DownloadPaths.thumbUrl() + stickerGroup.displayImg;
                        drawableGlideRequest.load(itemPath).into(new AspectRatioDrawableTarget(group_display));
                    }
                    if (stickerGroup.modelImg != null) {
                        String itemPath1 = DownloadPaths.thumbUrl() + stickerGroup.modelImg;
                        drawableGlideRequest.load(itemPath1).into(new AspectRatioDrawableTarget(group_model));
                    }
                }
            });
        } else {
            // Without a context nothing is looked up, and the raw group name serves as the title.
            tvTitle.setText(groupName);
        }
        Activity activity = getActivity();
        if (activity != null) {
            // Calling the factory's create directly builds a new StickerViewModel each time
            // instead of reusing one kept in a ViewModelStore.
            StickerViewModel stickerViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())
                    .create(StickerViewModel.class);
            MaterialDaoImpl viewModelDao = (MaterialDaoImpl) stickerViewModel.getDatabase();
            RoomSQLiteQuery groupQuery = RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup WHERE fileName = ?", 1);
            if (groupName == null) {
                groupQuery.bindNull(1);
            } else {
                groupQuery.bindString(1, groupName);
            }
            // A second lookup of the same row goes through the StickerViewModel DAO. Its result is
            // handed to SwitchObserver with code 2.
            viewModelDao.database.getInvalidationTracker().createLiveData(new String[]{"StickerGroup"}, false,
                    new GroupLookupSingleCallable(viewModelDao, groupQuery)).observe(getViewLifecycleOwner(), new SwitchObserver(this, 2));
        }
        // Starts watching this group's work at once, so a download queued or running from an
        // earlier visit shows its state. requestId is null then, and pickWorkInfo chooses by
        // state.
        observeDownloads();
    }

    /**
     * Observes every work tagged with groupName for the view's lifetime and maps the chosen
     * WorkInfo onto downloadState and the views. It must run after onViewCreated has bound
     * progressView, downloadButton and useButton, and only while a view exists, because
     * getViewLifecycleOwner throws IllegalStateException otherwise.
     */
    public final void observeDownloads() {
        if (stickerRepository != null) {
            stickerRepository.getWorkInfosByTagLiveData(groupName).observe(
                    getViewLifecycleOwner(),
                    new Observer() {
                        @Override
                        public final void onChanged(Object value) {
                            List<WorkInfo> workInfos = (List<WorkInfo>) value;
                            // A null or empty list means nothing is queued under this tag, and the
                            // page keeps its current state.
                            if (workInfos == null || workInfos.size() <= 0) {
                                return;
                            }
                            // The work enqueued from this page is considered, else an unfinished or
                            // succeeded one for the name.
                            WorkInfo workInfo = pickWorkInfo(workInfos);
                            if (workInfo == null) {
                                return;
                            }
                            Data progress = workInfo.getProgress();
                            // The worker reports which group it is downloading. RUNNING updates for
                            // other groups are ignored.
                            String string = progress.getString("key-download-group-name");
                            switch (workInfo.getState()) {
                                case SUCCEEDED:
                                    // Success is final for this page: state 4 blocks further
                                    // download clicks and RUNNING updates, and makes the
                                    // connectivity receiver return early.
                                    downloadState = 4;
                                    progressView.setVisibility(View.GONE);
                                    progressView.setProgress(0);
                                    progressView.setText(R.string.sticker_download_completed);
                                    useButton.setVisibility(View.VISIBLE);
                                    break;
                                // A finished work has no progress data, so a failure has no
                                // group-name check either: the work infos are this group's (tag).
                                case FAILED:
                                    // An enqueued or running download (state 1 or 2) is reset to 3.
                                    if (downloadState == 1 || downloadState == 2) {
                                        // Back to 0 so that a retry's first percentages pass the
                                        // "greater than lastProgress" check.
                                        lastProgress = 0;
                                        downloadState = 3;
                                        if (progressView != null) {
                                            progressView.setVisibility(View.GONE);
                                            progressView.setProgress(0);
                                        }
                                        if (downloadButton != null) {
                                            downloadButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    break;
                                case RUNNING:
                                    // Only updates whose key-download-state is 2 are applied. A
                                    // missing key reads as 0 and is skipped.
                                    if (string != null && string.equals(groupName)
                                            && progress.getInt("key-download-state", 0) == 2) {
                                        // A page that has already failed, been cancelled or
                                        // finished ignores late RUNNING updates, for example one
                                        // emitted just before a connectivity cancel.
                                        if (downloadState == 3
                                                || downloadState == 4) {
                                            return;
                                        }
                                        // Updates arriving while offline are dropped. The
                                        // connectivity receiver handles that case by cancelling
                                        // the work.
                                        if (isNetworkAvailable()) {
                                            downloadState = 2;
                                            // The percent is read from the raw key-value map and
                                            // accepted only as a Float. For example, 42.7f
                                            // truncates to 42, and any other type counts as 0.
                                            Object obj = progress.getKeyValueMap().get("key-download-progress");
                                            int progress1 = obj instanceof Float ? (int) (float) (Float) obj : 0;
                                            progressView.setVisibility(View.VISIBLE);
                                            downloadButton.setVisibility(View.GONE);
                                            // Only increases are posted. With lastProgress at 40,
                                            // an update of 40 or 35 is skipped, while 55 posts a
                                            // ProgressUpdater that sets lastProgress to 55 when it
                                            // runs on the UI thread.
                                            if (progress1 > lastProgress) {
                                                progressView.post(new ProgressUpdater(StickerDetailFragment.this,
                                                        progress1));
                                            }
                                        }
                                    }
                                default:
                                    break;
                            }
                        }
                    }
            );
        }
    }

    /**
     * With a requestId, only the matching entry counts, and null is returned if it is absent.
     * Without one, the first unfinished entry wins, then the last SUCCEEDED one, then the first
     * finished one. For example, [FAILED a, SUCCEEDED b, CANCELLED c] yields b: a is picked first,
     * b replaces it, and c is skipped. Null entries are skipped.
     */
    private WorkInfo pickWorkInfo(List<WorkInfo> workInfos) {
        WorkInfo picked = null;
        for (WorkInfo info : workInfos) {
            if (info == null) {
                continue;
            }
            if (requestId != null) {
                if (requestId.equals(info.getId())) {
                    return info;
                }
            } else if (!info.getState().isFinished()) {
                return info;
            } else if (picked == null || info.getState() == WorkInfo.State.SUCCEEDED) {
                picked = info;
            }
        }
        return picked;
    }

    /**
     * Acts only when ShopUtils.isNetworkAvailable reports no network. It cancels every work tagged
     * with the group and moves the page to state 3, unless the download already succeeded.
     */
    public final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION) && !ShopUtils.isNetworkAvailable(context)) {
                // connection lost: cancel the running download of this group
                if (downloadState == 4) {
                    return;
                }
                // Set in onAttach before the receiver is registered, so it is non-null here.
                WorkManager repository = stickerRepository;
                String name = groupName;
                repository.cancelAllWorkByTag(name);
                // Set even when nothing was downloading. State 3 still lets the download button
                // start a new request.
                downloadState = 3;
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                    progressView.setProgress(0);
                }
                if (downloadButton != null) {
                    downloadButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    /**
     * Returns true when there is no context, false when the ConnectivityManager service is
     * missing, and otherwise whether an active network exists and reports isAvailable.
     */
    public final boolean isNetworkAvailable() {
        boolean active = true;
        Context context = getContext();
        if (context != null) {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info == null || !info.isAvailable()) {
                    active = false;
                }
            } else {
                return false;
            }
        }
        return active;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selected URIs come from the "key-select-uris" extra.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ServiceProvider provider = ArrayUtils.getServiceProvider();
            if (provider != null) {
                ServiceHandle handle = provider.getHandle();
                if (handle != null) {
                    FragmentActivity host = getActivity();
                    if (host != null) {
                        String stickerGroupName = groupName;
                        ArrayList<Uri> uris = new ArrayList<>();
                        if (data.hasExtra("key-select-uris")) {
                            ArrayList<Uri> objects =
                                    data.getParcelableArrayListExtra("key-select-uris");
                            if (objects != null) {
                                // A missing or null extra leaves the list empty, and then no
                                // editor is started.
                                uris.addAll(objects);
                            }
                        }
                        // open the editor with the first picked image
                        if (!uris.isEmpty()) {
                            Uri uri = uris.get(0);
                            PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(host);
                            builder.imageUri = uri;
                            builder.editorType = "single";
                            builder.showStyle = false;
                            builder.editorStyle = PhotoEditorLauncher.defaultStyle;
                            // Hands this group's name to the editor.
                            builder.stickerGroupName = stickerGroupName;
                            // the editor opens its sticker panel (function type 5) on the group
                            builder.categoryFunctionType = 5;
                            builder.isNewMultiple = true;
                            builder.immersiveStatusBar = true;
                            PhotoEditorLauncher.LaunchRequest services = builder.build();
                            services.start();
                        }
                    }
                }
            }
        }
    }
}
