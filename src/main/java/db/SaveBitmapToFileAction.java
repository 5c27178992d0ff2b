/*
 * Single source that writes a captured bitmap, with the record view's watermark drawn on, to a
 * timestamped JPEG in the activity's cache directory, then emits that file. When the capture
 * result carries metadata, three EXIF date tags are set to the save time and written into the same
 * file after the image.
 */
package db;

import android.graphics.Bitmap;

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

public final class SaveBitmapToFileAction implements SingleOnSubscribe<File> {
    public final RecordView view;
    public final Bitmap bitmap;

    public SaveBitmapToFileAction(RecordView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public final void subscribe(SingleEmitter<File> emitter) {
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

        emitter.onSuccess(nativeFile);
    }

}
