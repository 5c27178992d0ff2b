/*
 * Saves the result of an edit session in three steps run on a private HandlerThread. Step 1 turns
 * the JSON layer description into a task and submits it to the processing service; that task's
 * progress reports trigger step 2, and step 2 queues step 3, which fetches the final bitmap and
 * writes it. On API 30 and above the image goes into MediaStore as a pending entry, is written
 * through a file descriptor and is then published; on older releases it is written to a file path
 * and then registered with a row carrying that path. JPEG output may carry EXIF copied from the
 * source, with its orientation and size tags rewritten. Completion notifiers are posted back to
 * the thread that built the processor, and an auto-save, whether it finishes or fails, quits the
 * worker thread.
 */
package app.edit;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fenvaro.photos.imageprocs.ProcessingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.commons.io.FilenameUtils;

import app.geometry.ExifOutputStream;
import app.geometry.JpegMetadataWriter;
import app.geometry.JpegTag;
import app.task.ChildProgressListener;
import app.task.Task;

/**
 * Acts as the progress listener of the layer task, so completion of that task is what starts the
 * save.
 */
public final class FinalProcessor2 implements ChildProgressListener {
    /**
     * Bound to the looper of the constructing thread; the save notifiers are posted to it and
     * saveBitmap receives it.
     */
    public final Handler handler;
    /**
     * Receives messages 1 to 3 on the worker thread, which processes them one at a time in queue
     * order.
     */
    public final SaveHandler saveHandler;
    /**
     * Worker thread owned by this processor; once it is quit, messages sent to saveHandler are no
     * longer processed.
     */
    public final HandlerThread thread;
    public ProcessingService service;
    /**
     * Read by every step: sourcePath for step 1, options and target for rendering, encoder for
     * writing, and publishProgress for progress.
     */
    public SaveTask task;

    public FinalProcessor2(SaveTask saveTask, ProcessingService service) {
        // The no-argument Handler needs a Looper on the calling thread, so the processor must be
        // built on a thread that has one.
        this.handler = new Handler();
        this.task = saveTask;
        this.service = service;
        HandlerThread finalProcessor = new HandlerThread("FinalProcessor");
        this.thread = finalProcessor;
        // The thread is started before getLooper is called, because getLooper returns null for a
        // thread that is not alive.
        finalProcessor.start();
        this.saveHandler = new SaveHandler(finalProcessor.getLooper(), this);
    }

    /**
     * Runs on the processor thread: 1 builds and submits the final task,
     * 2 prepares the final bitmap, 3 writes it to the media store.
     */
    public static final class SaveHandler extends Handler {

        /**
         * Held weakly so queued messages don't keep the processor alive; once it is collected,
         * handleMessage returns without doing anything.
         */
        public WeakReference<FinalProcessor2> processorRef;

        public SaveHandler(Looper looper, FinalProcessor2 processor) {
            super(looper);
            this.processorRef = new WeakReference<FinalProcessor2>(processor);
        }

        @Override
        public final void handleMessage(Message message) {
            FinalProcessor2 processor = this.processorRef.get();
            if (processor == null) {
                return;
            }
            int what = message.what;
            // Step 1 needs the task, the editor callback and the bitmap target; if any is missing,
            // nothing is built, and because the later checks for 2 and 3 don't match, the message
            // is dropped.
            if (what == 1) {
                SaveTask saveTask = processor.task;
                if (saveTask != null) {
                    final EditorCallback editorCallback = saveTask.options;
                    final FinalBitmapCallback finalBitmapCallback = saveTask.target;
                    if (editorCallback != null && finalBitmapCallback != null) {
                        // sourcePath holds the JSON layer description; it is parsed with the Final
                        // context into the task whose progress leads to step 2.
                        Task layerTask = (MultiTaskGroup) editorCallback.parseLayers(JSON.parseObject(saveTask.sourcePath), DeserializeContext.Final);
                        // The listener is attached before the task is queued, so progress reports
                        // reach onChildProgress.
                        layerTask.setProgressListener(processor);
                        editorCallback.bitmapCallback = finalBitmapCallback;
                        finalBitmapCallback.requestLayout();
                        processor.service.submit(layerTask);
                        return;
                    }
                }
            }
            // Reached from onChildProgress once the layer task reports exactly 100.
            if (what == 2) {
                processor.task.target.requestLayout();
                // Step 3 is queued on the same looper, so it runs only after requestLayout and this
                // message have finished.
                processor.saveHandler.obtainMessage(3).sendToTarget();
            }
            if (what == 3) {
                try {
                    FinalBitmapCallback callback = processor.task.target;
                    if (callback == null) {
                        return;
                    }
                    // A null bitmap skips writing but still reaches releaseBitmap below.
                    Bitmap bitmap = callback.getFinalBitmap();
                    if (bitmap != null) {
                        final ImageSaver imageSaver = processor.task.encoder;
                        // One timestamp is used for the album path, the datetaken column and the
                        // saveBitmap call, so the file name and the row agree.
                        long currentTimeMillis = System.currentTimeMillis();

                        ParcelFileDescriptor parcelFileDescriptor = null;
                        FileOutputStream fileOutputStream = null;
                        Uri insertUri = null;
                        // With autoSave, the image is written here and the worker thread is quit;
                        // otherwise the writing is handed to ImageSaver.saveBitmap.
                        if (imageSaver.autoSave) {
                            String savePath = imageSaver.buildAlbumPath(currentTimeMillis);
                            File file = new File(savePath);

                            // The row and the EXIF tags take the saved bitmap's size.
                            int cropWidth = bitmap.getWidth();
                            int cropHeight = bitmap.getHeight();

                            // Releases up to API 29 take the file-path branch below.
                            if (Build.VERSION.SDK_INT > 29) {
                                // Scoped storage: insert a pending entry, write through its descriptor, then publish it
                                try {
                                    ContentValues contentValues = createPendingValues(FilenameUtils.getBaseName(savePath), currentTimeMillis, cropWidth, cropHeight, imageSaver.getMimeType());
                                    // is_pending 1 hides the row from other apps until the bytes
                                    // are written; the update further down clears it.
                                    contentValues.put("is_pending", 1);
                                    insertUri = processor.service.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                    ContentResolver contentResolver = processor.service.getContentResolver();
                                    // Opened in write mode, so the bytes go into the storage
                                    // behind the new row; in this branch savePath only supplies
                                    // the base name and the File passed to the notifier.
                                    parcelFileDescriptor = contentResolver.openFileDescriptor(insertUri, "w", null);
                                    fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                                    // EXIF is carried over only for JPEG output with showProgress
                                    // set; PNG, WEBP, or JPEG without that flag are compressed
                                    // plainly.
                                    if (imageSaver.compressFormat != Bitmap.CompressFormat.JPEG || !imageSaver.showProgress) {
                                        bitmap.compress(imageSaver.compressFormat, imageSaver.quality, fileOutputStream);
                                    } else {
                                        try {
                                            JpegMetadataWriter save = new JpegMetadataWriter();
                                            // Reads the existing EXIF of the source image at
                                            // outputUri; the stream is closed before the tags are
                                            // replaced.
                                            try (InputStream exifInput = contentResolver.openInputStream(imageSaver.outputUri)) {
                                                save.readExif(exifInput);
                                            }
                                            // Orientation 1 marks the pixels as already upright,
                                            // and the size tags take the bitmap size, for example
                                            // 1080 by 1920, so the copied metadata no longer
                                            // describes the source dimensions.
                                            JpegTag jpegTag = save.buildTag(JpegMetadataWriter.TAG_ORIENTATION, 1);
                                            JpegTag width = save.buildTag(JpegMetadataWriter.TAG_IMAGE_WIDTH, cropWidth);
                                            JpegTag height = save.buildTag(JpegMetadataWriter.TAG_IMAGE_HEIGHT, cropHeight);
                                            save.setTag(jpegTag);
                                            save.setTag(width);
                                            save.setTag(height);
                                            save.writeExif(bitmap, fileOutputStream, imageSaver.quality);
                                        } catch (Exception exception) {
                                            bitmap.compress(imageSaver.compressFormat, imageSaver.quality, fileOutputStream);
                                            Log.e("FinalProcessor", "IOException  =" + exception.getMessage());
                                        }
                                    }
                                    ContentValues contentValues2 = new ContentValues();
                                    contentValues2.put("is_pending", 0);
                                    // Clearing is_pending publishes the entry; this runs only
                                    // after all bytes have been written.
                                    contentResolver.update(insertUri, contentValues2, null, null);
                                    // The notifier runs on the constructing thread with the
                                    // content URI and the File built from savePath.
                                    processor.handler.post(new ScopedSaveNotifier(processor, insertUri, file));
                                    // quitSafely lets messages that are already due run and then
                                    // stops the looper, so later messages to saveHandler are not
                                    // processed.
                                    processor.thread.quitSafely();
                                } catch (SecurityException securityException) {
                                    Log.e("FinalProcessor", "securityException 1= " + securityException.getMessage());
                                    // Deletes the pending row so a failed save leaves no hidden,
                                    // half-written entry, then quits the thread.
                                    discardPending(processor, insertUri);
                                } catch (Exception exception) {
                                    Log.e("FinalProcessor", "securityException 2= " + exception.getMessage());
                                    discardPending(processor, insertUri);
                                } finally {
                                    // The streams are closed whatever the outcome, the output
                                    // stream before the descriptor it writes through.
                                    try {
                                        if (fileOutputStream != null) {
                                            fileOutputStream.close();
                                        }
                                        if (parcelFileDescriptor != null) {
                                            parcelFileDescriptor.close();
                                        }
                                    } catch (IOException ioException) {
                                        Log.e("FinalProcessor", "IOException 3= " + ioException.getMessage());
                                    }
                                }
                            } else {
                                // try-with-resources closes the file stream even when compress or
                                // the EXIF read fails.
                                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                                    ContentResolver contentResolver = processor.service.getContentResolver();
                                    // This branch copies EXIF only when crop is enabled, a source
                                    // URI exists and the format is JPEG, and it then encodes at a
                                    // fixed quality of 90 rather than imageSaver.quality.
                                    if (imageSaver.cropEnabled && imageSaver.outputUri != null && imageSaver.compressFormat == Bitmap.CompressFormat.JPEG) {
                                        JpegMetadataWriter metadataWriter = new JpegMetadataWriter();
                                        try (InputStream exifInput = contentResolver.openInputStream(imageSaver.outputUri)) {
                                            metadataWriter.readExif(exifInput);
                                        }
                                        JpegTag orientationTag = metadataWriter.buildTag(JpegMetadataWriter.TAG_ORIENTATION, 1);
                                        JpegTag widthTag = metadataWriter.buildTag(JpegMetadataWriter.TAG_IMAGE_WIDTH, cropWidth);
                                        JpegTag heightTag = metadataWriter.buildTag(JpegMetadataWriter.TAG_IMAGE_HEIGHT, cropHeight);
                                        metadataWriter.setTag(orientationTag);
                                        metadataWriter.setTag(widthTag);
                                        metadataWriter.setTag(heightTag);
                                        // The wrapper is given the writer's exifData, so the tags
                                        // set above go into the JPEG as compress writes through
                                        // it.
                                        ExifOutputStream exifOutputStream = new ExifOutputStream(outputStream, metadataWriter);
                                        exifOutputStream.exifData = metadataWriter.exifData;
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, exifOutputStream);
                                        // Flushed so that buffered bytes reach the file before its
                                        // length is read below.
                                        exifOutputStream.flush();
                                    } else {
                                        bitmap.compress(imageSaver.compressFormat, imageSaver.quality, outputStream);
                                    }
                                    // Built after writing so that _size is the real file length;
                                    // unlike the pending row, this one carries the absolute path
                                    // in _data.
                                    ContentValues contentValues3 = createImageValues(FilenameUtils.getBaseName(savePath), currentTimeMillis, file.length(), savePath, cropWidth, cropHeight, imageSaver.getMimeType());
                                    Uri uri = processor.service.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues3);
                                    processor.handler.post(new LegacySaveNotifier(processor, uri, file));
                                    processor.thread.quitSafely();
                                } catch (IOException ioException) {
                                    ioException.printStackTrace();
                                    processor.thread.quitSafely();
                                }
                            }

                        } else {
                            // Without auto-save, cutouts are cleared first, and saveBitmap is
                            // given the handler and the task, so completion reporting for this
                            // path happens inside ImageSaver.
                            imageSaver.clearCutouts(processor.service);
                            imageSaver.saveBitmap(processor.service, currentTimeMillis, bitmap, imageSaver.lastPath, processor.handler, processor.task, imageSaver.compressFormat);
                        }
                    }
                    // Runs after every attempt that got this far, whether the bitmap was written,
                    // handed off or null.
                    callback.releaseBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.isRecycled();
                    }
                } catch (OutOfMemoryError error) {
                    Log.e("FinalProcessor", "OutOfMemoryError e=" + error.getMessage());
                }
            }
        }
    }

    /**
     * Shared by both failure paths of the scoped save; a null URI means there is no row to delete,
     * so only the thread is quit.
     */
    private static void discardPending(FinalProcessor2 processor, Uri insertUri) {
        if (insertUri != null) {
            processor.service.getContentResolver().delete(insertUri, null, null);
        }
        processor.thread.quitSafely();
    }

    /**
     * Builds the row for the path used up to API 29, where the file already exists at path and
     * size is its measured length.
     */
    public static ContentValues createImageValues(String title, long dateTaken, long size, String path, int width, int height, String mimeType) {
        // The initial capacity of 9 matches the nine columns put below.
        ContentValues contentValues = new ContentValues(9);
        contentValues.put("title", title);
        // The extension follows the MIME type, with or without the image/ prefix and ignoring
        // case: png or image/png gives .png, webp gives .webp, and anything else, such as
        // image/jpeg, gives .jpg; for example, title IMG_1 with image/webp becomes IMG_1.webp.
        if (mimeType.equalsIgnoreCase("png") || mimeType.equalsIgnoreCase("image/png")) {
            contentValues.put("_display_name", title + ".png");
        } else if (mimeType.equalsIgnoreCase("webp") || mimeType.equalsIgnoreCase("image/webp")) {
            contentValues.put("_display_name", title + ".webp");
        } else {
            contentValues.put("_display_name", title + ".jpg");
        }
        contentValues.put("datetaken", Long.valueOf(dateTaken));
        contentValues.put("mime_type", mimeType);
        // Orientation 0 matches the EXIF orientation of 1 written for JPEG output, since the
        // bitmap is stored upright.
        contentValues.put("orientation", 0);
        contentValues.put("_data", path);
        contentValues.put("_size", Long.valueOf(size));
        contentValues.put("width", Integer.valueOf(width));
        contentValues.put("height", Integer.valueOf(height));
        return contentValues;
    }

    /**
     * Row for the scoped path: it has no _data or _size, since the provider places and sizes the
     * file; the caller adds is_pending before inserting.
     */
    public static ContentValues createPendingValues(String title, long dateTaken, int width, int height, String mimeType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        if (mimeType.equalsIgnoreCase("png") || mimeType.equalsIgnoreCase("image/png")) {
            contentValues.put("_display_name", title + ".png");
        } else if (mimeType.equalsIgnoreCase("webp") || mimeType.equalsIgnoreCase("image/webp")) {
            contentValues.put("_display_name", title + ".webp");
        } else {
            contentValues.put("_display_name", title + ".jpg");
        }
        contentValues.put("datetaken", Long.valueOf(dateTaken));
        contentValues.put("mime_type", mimeType);
        contentValues.put("orientation", 0);
        // MediaStore places the file under DCIM/Camera in shared storage rather than at the
        // savePath location.
        contentValues.put("relative_path", Environment.DIRECTORY_DCIM + "/Camera");
        contentValues.put("width", Integer.valueOf(width));
        contentValues.put("height", Integer.valueOf(height));
        return contentValues;
    }

    @Override
    // app.task.ChildProgressListener
    public final void onChildProgress(Task task, int progress) {
        // Exactly 100 publishes completion and queues step 2; each such report queues another step
        // 2.
        if (progress == 100) {
            this.task.publishProgress(100);
            this.saveHandler.obtainMessage(2).sendToTarget();
        } else if (progress < 100) {
            // Values under 100 are forwarded unchanged; values above 100 match neither branch and
            // are ignored.
            this.task.publishProgress(progress);
        }
    }
}
