/*
 * Keeps a live value holding the newest photo or video saved under the camera folder. Content
 * observers on the image and video collections react to any change by queuing one refresh on a
 * background handler thread; while a refresh is still waiting, further changes add nothing. The
 * refresh queries the newest image and the newest video, picks the later one and posts it back to
 * the constructing thread, where latestItem is set. onCleared removes both observers and stops the
 * background thread.
 */
package app.media;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.util3.CameraDirs;

public final class MediaStoreViewModel extends AndroidViewModel {

    /**
     * SQL LIKE pattern: the trailing % matches any file path that starts with the camera folder
     * and a slash, including files in subfolders.
     */
    public static final String[] pathArgs = {CameraDirs.cameraPath + "/%"};

    /**
     * Set through ItemNotifier posted to mainHandler; it keeps its previous value when a refresh
     * finds nothing.
     */
    public final MutableLiveData<MediaItem2> latestItem = new MutableLiveData<>();
    public final MediaQueryHandler workerHandler;
    public final Handler mainHandler;
    public final HandlerThread workerThread;
    public final MediaChangeObserver imageObserver;
    public final MediaChangeObserver videoObserver;
    public ContentResolver resolver;

    public MediaStoreViewModel(Application application) {
        super(application);
        new MutableLiveData<>();
        // The thread must be started before getLooper() is read, or there is no looper to build
        // the query handler on.
        workerThread = new HandlerThread("media_update");
        workerThread.start();
        workerHandler = new MediaQueryHandler(workerThread.getLooper());
        // Bound to the looper of the thread that builds the view model; observer callbacks and
        // result posts both run there.
        mainHandler = new Handler(Looper.myLooper());

        imageObserver = new MediaChangeObserver(mainHandler);
        videoObserver = new MediaChangeObserver(mainHandler);

        resolver = application.getContentResolver();
        // Passing true for descendants makes changes to individual item URIs under each collection
        // trigger the observer as well.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imageObserver);
        resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);
    }



    @Override
    public final void onCleared() {
        if (resolver != null) {
            if (imageObserver != null) {
                resolver.unregisterContentObserver(imageObserver);
            }
            if (videoObserver != null) {
                resolver.unregisterContentObserver(videoObserver);
            }
        }
        if (workerThread != null) {
            // quitSafely still handles messages that are already due and drops later ones before
            // the looper stops.
            workerThread.quitSafely();
        }
    }

    public final class MediaChangeObserver extends ContentObserver {

        public MediaChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            if (workerHandler != null) {
                // Coalesces bursts: while a refresh message is still queued, a new change adds
                // nothing, since that refresh will see it. Once the worker starts handling the
                // message it is no longer queued, so a change during a running query schedules one
                // more pass.
                if (workerHandler.hasMessages(1)) {
                    return;
                }
                workerHandler.sendEmptyMessage(1);
            }
        }
    }

    public final class MediaQueryHandler extends Handler {

        public MediaQueryHandler(Looper looper) {
            super(looper);
        }

        @SuppressLint("Recycle")
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    MediaItem2 image = null;
                    MediaItem2 video = null;
                    final Context context = getApplication();
                    ContentResolver cr = context.getContentResolver();
                    // From Android Q on, the images collection is addressed by volume name;
                    // earlier versions use the fixed external URI.
                    Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            ? MediaStore.Images.Media.getContentUri("external")
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // The ORDER BY sorts by datetaken when it is positive; otherwise date_modified
                    // is multiplied by a power of ten chosen from its digit count, so any value of
                    // 2 to 12 digits becomes 13 digits, the scale of millisecond datetaken.
                    // Example: a 10-digit date_modified is multiplied by 1000, and a 5-digit one
                    // by 100000000, and both end up with 13 digits. Ties fall back to the higher
                    // _id, so the first row is the newest.
                    try (Cursor c = cr.query(imageUri,
                            ImageItem2.imageProjection,
                            "_data like ? ",
                            pathArgs,
                            " case when datetaken > 0 then datetaken else (case when (date_modified >= 10 and date_modified < 100) then date_modified * 100000000000 " +
                                    "      when (date_modified >= 100 and date_modified < 1000) then date_modified * 10000000000 " +
                                    "      when (date_modified >= 1000 and date_modified < 10000) then date_modified * 1000000000 " +
                                    "      when (date_modified >= 10000 and date_modified < 100000) then date_modified * 100000000 " +
                                    "      when (date_modified >= 100000 and date_modified < 1000000) then date_modified * 10000000 " +
                                    "      when (date_modified >= 1000000 and date_modified < 10000000) then date_modified * 1000000 " +
                                    "      when (date_modified >= 10000000 and date_modified < 100000000) then date_modified * 100000 " +
                                    "      when (date_modified >= 100000000 and date_modified < 1000000000) then date_modified * 10000 " +
                                    "      when (date_modified >= 1000000000 and date_modified < 10000000000) then date_modified * 1000 " +
                                    "      when (date_modified >= 10000000000 and date_modified < 100000000000) then date_modified * 100 " +
                                    "      when (date_modified >= 100000000000 and date_modified < 1000000000000) then date_modified * 10 " +
                                    "      else date_modified end) " +
                                    "  end " +
                                    " desc ,_id desc")) {
                        // moveToFirst fails on an empty result, which leaves image null when no
                        // photo matches the path filter.
                        if (c != null && c.moveToFirst()) {
                            image = ImageItem2.fromCursor(c);
                        }
                    } catch (Exception e) {
                        // Any query or parsing failure is logged and leaves image null, and the
                        // video query still runs.
                        Log.e("MediaStoreViewModel", "SQLiteException ", e);
                    }

                    Uri videoUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            ? MediaStore.Video.Media.getContentUri("external")
                            : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                    try (Cursor c = cr.query(videoUri,
                            VideoItem2.videoProjection,
                            "_data like ? ",
                            pathArgs,
                            " case when datetaken > 0 then datetaken else (case when (date_modified >= 10 and date_modified < 100) then date_modified * 100000000000 " +
                                    "      when (date_modified >= 100 and date_modified < 1000) then date_modified * 10000000000 " +
                                    "      when (date_modified >= 1000 and date_modified < 10000) then date_modified * 1000000000 " +
                                    "      when (date_modified >= 10000 and date_modified < 100000) then date_modified * 100000000 " +
                                    "      when (date_modified >= 100000 and date_modified < 1000000) then date_modified * 10000000 " +
                                    "      when (date_modified >= 1000000 and date_modified < 10000000) then date_modified * 1000000 " +
                                    "      when (date_modified >= 10000000 and date_modified < 100000000) then date_modified * 100000 " +
                                    "      when (date_modified >= 100000000 and date_modified < 1000000000) then date_modified * 10000 " +
                                    "      when (date_modified >= 1000000000 and date_modified < 10000000000) then date_modified * 1000 " +
                                    "      when (date_modified >= 10000000000 and date_modified < 100000000000) then date_modified * 100 " +
                                    "      when (date_modified >= 100000000000 and date_modified < 1000000000000) then date_modified * 10 " +
                                    "      else date_modified end) " +
                                    "  end " +
                                    " desc ,_id desc")) {
                        if (c != null && c.moveToFirst()) {
                            // VideoItem2.fromCursor has no catch of its own, so its exceptions
                            // land in the catch below and leave video null.
                            video = VideoItem2.fromCursor(c);
                        }

                    } catch (Exception e) {
                        Log.e("MediaStoreViewModel", "SQLiteException ", e);
                    }

                    // Chooses between the two candidates with the same rule as
                    // MediaItem2.compareTo; when only one exists it wins, and when neither exists
                    // nothing is posted.
                    MediaItem2 latest = image;

                    if (latest != null && video != null) {
                        boolean b = latest.dateTaken > video.dateTaken;
                        int result = 0;
                        if (b) result = 1;
                        else if (latest.dateTaken < video.dateTaken) result = -1;
                        if (result == 0) {
                            result = latest.mediaId - video.mediaId;
                        }
                        // A result of zero or less picks the video, so the image wins only when it
                        // is strictly later or, at equal dateTaken, when its id is higher.
                        // Example: both at dateTaken 1000, with image id 5 and video id 9, give
                        // -4, so the video is chosen.
                        if (result <= 0) {
                            latest = video;
                        }
                    } else if (latest == null) {
                        latest = video;
                    }

                    if (latest != null) {
                        // The value is set on mainHandler's thread rather than on this worker,
                        // because LiveData.setValue must run on the main thread.
                        mainHandler.post(new ItemNotifier(MediaStoreViewModel.this, latest));
                    }
                    break;
                }
            }
        }
    }
}
