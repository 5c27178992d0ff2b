/*
 * Keeps the active sticker groups and the ids of removed groups, and publishes copies of both as
 * LiveData. Downloader status changes and refresh requests become message 1 on a background
 * HandlerThread. UpdateHandler edits both lists under lock, then posts a RefreshRunnable to the
 * handler of the constructing thread, which copies the lists into LiveData under the same lock.
 * onCleared detaches the observer and the delegate and stops the thread.
 */
package app.sticker.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import sticker.ItemGroup;
import sticker.StickerCategory;
import sticker.StickerItem;
import sticker.StickerSources;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdkpulse.core.secret.TuSDKOnlineStickerDownloader;
import org.lasque.tusdkpulse.core.type.DownloadTaskStatus;
import org.lasque.tusdkpulse.modules.view.widget.sticker.StickerGroup;

import editor.ui.EditorObserver;

public final class StickerViewModel extends AndroidViewModel {

    /**
     * 已下载的贴纸列表，以及被移除的贴纸组 id 列表
     */
    public final MutableLiveData<List<StickerItem>> groupsLiveData = new MutableLiveData<>();
    public final MutableLiveData<List<Long>> groupIdsLiveData = new MutableLiveData<>();
    /**
     * This starts as the first category's items, and UpdateHandler adds and removes entries in
     * that same list object.
     */
    public List activeStickers = new ArrayList();

    /**
     * Guards activeStickers and pendingRemovalIds between the update thread and RefreshRunnable.
     */
    public final Object lock = new Object();

    /**
     * UpdateHandler searches this list for the group matching a message's groupId. When none
     * matches, a new empty StickerGroup is used.
     */
    public final ArrayList stickerGroups = new ArrayList();
    /**
     * Holds ids of removed groups, each once and only for ids above 0. A later download of the
     * same id takes it out again.
     */
    public final ArrayList pendingRemovalIds = new ArrayList();

    public final EditorObserver updateObserver = new EditorObserver(this, 1);

    public final HandlerThread updateThread = new HandlerThread("LocalSticker_update");

    public final UpdateHandler updateHandler;
    public final Handler mainHandler;
    public TuSDKOnlineStickerDownloader downloader;

    public StickerViewModel(Application application) {
        super(application);
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        this.updateThread.start();
        this.updateHandler = new UpdateHandler(updateThread.getLooper());
        // Bound to the looper of the thread running the constructor, so RefreshRunnable runs on
        // that thread. The constructor therefore expects a thread that has a looper.
        this.mainHandler = new Handler(Looper.myLooper());

        DownloadDelegate delegate = new DownloadDelegate();
        List<StickerCategory> list = StickerSources.loadSmartStickers();
        ArrayList categories = new ArrayList();
        categories.clear();
        categories.addAll(list);
        // 默认使用第一个分类的贴纸
        activeStickers = ((ItemGroup) categories.get(0)).items;
        // observeForever keeps this observer registered until onCleared removes it.
        StickerSources.stickers.observeForever(updateObserver);
        this.downloader = new TuSDKOnlineStickerDownloader();
        downloader.setDelegate(delegate);
    }

    @Override
    public final void onCleared() {
        StickerSources.stickers.removeObserver(updateObserver);
        downloader.setDelegate(null);
        downloader = null;
        HandlerThread thread = updateThread;
        if (thread != null) {
            // quitSafely lets messages that are already due finish, then stops the looper. After
            // that, sendMessage returns false.
            thread.quitSafely();
        }
    }


    /**
     * The sticker groups the panel shows; updated on each message 1 to updateHandler.
     */
    public final LiveData<List<StickerItem>> getStickers() {
        return groupsLiveData;
    }

    public final LiveData<List<StickerItem>> requestStickers() {

        Handler handler = updateHandler;
        // Sends a refresh only when no update is pending. The empty message has obj null and arg1 0,
        // so it takes the remove branch for groupId 0.
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessage(1);
        }
        return groupsLiveData;
    }


    public final class UpdateHandler extends Handler {
        public UpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.obj is a DownloadTaskStatus from DownloadDelegate, or null for a refresh
            // request. Only StatusDowned counts as an add, so StatusRemoved and null both take the
            // remove branch.
            if (msg.what == 1) {
                boolean downloaded = msg.obj == DownloadTaskStatus.StatusDowned;
                StickerViewModel model = StickerViewModel.this;
                long groupId = (long) msg.arg1;
                synchronized (lock) {
                    StickerGroup group = new StickerGroup();

                    /* 查找与消息中 groupId 对应的贴纸组 */
                    int i = 0;
                    for (int size = model.stickerGroups.size(); i < size; ++i) {
                        StickerItem it = (StickerItem) model.stickerGroups.get(i);
                        if (it.stickerGroup.groupId == groupId) {
                            group = it.stickerGroup;
                            break;
                        }
                    }

                    // The item wraps the matched group, or the new empty StickerGroup when nothing
                    // matched.
                    StickerItem item = new StickerItem(group);

                    if (downloaded) {
                        /* add group */
                        if (model.indexOfGroup(groupId, model.activeStickers) == -1) {
                            model.activeStickers.add(item);
                        }

                        if (groupId > 0) {
                            // Long.valueOf makes this remove(Object) rather than remove(int
                            // index).
                            model.pendingRemovalIds.remove(Long.valueOf(groupId));
                        }
                    } else {
                        /* remove group */
                        int index = model.indexOfGroup(groupId, model.activeStickers);
                        if (index != -1) {
                            model.activeStickers.remove(index);
                        }

                        // contains autoboxes groupId to Long, which matches the stored values. For
                        // example, a removal of id 7 adds 7 once, a repeat adds nothing, and a
                        // later download of 7 takes it out.
                        if (groupId > 0 && !model.pendingRemovalIds.contains(groupId)) {
                            model.pendingRemovalIds.add(Long.valueOf(groupId));
                        }
                    }
                    // RefreshRunnable takes the same lock, so its copies always see a finished
                    // update.
                    mainHandler.post(new RefreshRunnable(StickerViewModel.this));
                }
            }
        }
    }

    /**
     * Does a linear search and returns the first index whose stickerGroup.groupId equals groupId.
     * It returns -1 for a null or empty list or when nothing matches.
     */
    public final int indexOfGroup(long groupId, List<StickerItem> stickers) {
        int index = -1;
        if (stickers != null && stickers.size() > 0) {
            int i = 0;
            for (int size = stickers.size(); i < size; ++i) {
                StickerItem sticker = stickers.get(i);
                if (sticker.stickerGroup.groupId == groupId) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }


    public final class DownloadDelegate implements
            TuSDKOnlineStickerDownloader.LorviNiaOnlineStickerDownloaderDelegate {
        @Override
        public final void onDownloadProgressChanged(long groupId, float progress, DownloadTaskStatus status) {
            // Only finished downloads and removals become messages, and other statuses are
            // ignored.
            if (status.equals(DownloadTaskStatus.StatusDowned) || status.equals(DownloadTaskStatus.StatusRemoved)) {
                StickerViewModel model = StickerViewModel.this;
                Handler handler = model.updateHandler;
                if (handler != null) {
                    Message message = new Message();
                    message.what = 1;
                    // The long id is narrowed to int here, and UpdateHandler widens it back to
                    // long.
                    message.arg1 = (int) groupId;
                    message.obj = status;
                    model.updateHandler.sendMessage(message);
                }
            }
        }
    }

}
