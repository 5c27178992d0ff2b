/*
 * Single source that writes a captured bitmap, with the record view's watermark drawn on, to a
 * timestamped JPEG in the activity's cache directory and emits a file Uri for it. When the capture
 * result carries metadata, three EXIF date tags are set to the save time and written into the
 * saved file. A null Uri is reported through onError instead of onSuccess.
 */
package db;

import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvaro.tucamera.views.record.RecordView;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import java.io.File;
import java.util.TimeZone;

import org.lasque.tusdkpulse.core.exif.ExifInterface;
import org.lasque.tusdkpulse.core.utils.StringHelper;
import org.lasque.tusdkpulse.core.utils.image.BitmapHelper;
import org.lasque.tusdkpulse.core.utils.image.ExifHelper;

import app.util3.CacheDirs;

public final class SaveBitmapToUriAction implements SingleOnSubscribe<Uri> {
    public final RecordView view;
    public final Bitmap bitmap;

    public SaveBitmapToUriAction(RecordView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public final void subscribe(SingleEmitter<Uri> emitter) {
        RecordView view_ref = view;
        // The name embeds StringHelper's timestamp string, so saves made at different stamps go to
        // different files.
        File nativeFile = CacheDirs.getCacheFile(view_ref.activity, String.format("coo_temp_%s.jpg", StringHelper.timeStampString()));
        Bitmap resultBitmap1 = bitmap;
        resultBitmap1 = RecordView.drawWatermark(view_ref, resultBitmap1);
        BitmapHelper.saveBitmap(nativeFile, resultBitmap1, 95);

        // drawWatermark may return a new bitmap. Only that copy is recycled here, so the caller's
        // bitmap stays usable whether or not a watermark was applied.
        if (resultBitmap1 != bitmap) {
            resultBitmap1.recycle();
        }

        if (view_ref.lorviNiaResult.metadata != null) {
            // One reading of the clock feeds all three tags, so the date, original and digitized
            // times always match.
            long currentTimeStampMillis = System.currentTimeMillis();
            view_ref.lorviNiaResult.metadata.addDateTimeStampTag(
                    ExifInterface.TAG_DATE_TIME, currentTimeStampMillis, TimeZone.getDefault());
            view_ref.lorviNiaResult.metadata.addDateTimeStampTag(
                    ExifInterface.TAG_DATE_TIME_ORIGINAL, currentTimeStampMillis, TimeZone.getDefault());
            view_ref.lorviNiaResult.metadata.addDateTimeStampTag(
                    ExifInterface.TAG_DATE_TIME_DIGITIZED, currentTimeStampMillis, TimeZone.getDefault());
            // This runs after saveBitmap because it writes into the file that call just created.
            ExifHelper.writeExifInterface(view_ref.lorviNiaResult.metadata, nativeFile);
        }

        // The Uri uses the file scheme and points straight at the cache file.
        Uri uri = Uri.fromFile(nativeFile);
        if (uri != null) {
            emitter.onSuccess(uri);
        } else {
            Throwable throwable = new Throwable("get uri failed");
            emitter.onError(throwable);
        }
    }

}
