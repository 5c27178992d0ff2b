package panel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.room.RoomSQLiteQuery;

import java.util.List;

import app.database.dao.DownloadDbManager;
import app.database.dao.GroupAllListCallable;
import app.database.dao.MaterialDaoImpl;

/**
 * Reads the downloaded sticker groups that the editor's sticker panel lists, off the main thread,
 * so the panel's first open finds them read; the listener hears on the main thread when they are.
 */
public final class StickerPanel implements Runnable {
    public final Context context;
    public final StickerListener listener;
    public boolean started;

    public StickerPanel(Context context, StickerListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void run() {
        MaterialDaoImpl dao = (MaterialDaoImpl) DownloadDbManager.getInstance(context).getDao();
        // The sticker panel's own query: the downloaded groups in the panel's order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM StickerGroup WHERE downloaded = 1 ORDER BY type , position, downloadTime DESC", 0);
        List<?> groups = (List<?>) new GroupAllListCallable(dao, query).call();
        new Handler(Looper.getMainLooper()).post(() -> listener.onStickersLoaded(groups));
    }

    /**
     * Told when the downloaded sticker groups have been read.
     */
    public interface StickerListener {
        void onStickersLoaded(List<?> groups);
    }
}
