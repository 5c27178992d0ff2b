/*
 * A view model that hands out observable lists of sticker-shop items from the app's Room database.
 * Each getter fetches the DAO from the DownloadDbManager singleton and casts it to
 * MaterialDaoImpl. It then acquires and binds a RoomSQLiteQuery and wraps a query callable in
 * LiveData from the database's invalidation tracker. That LiveData watches one table and re-runs
 * the callable when the table is invalidated while the LiveData is observed.
 */
package app.database.dao;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import androidx.room.RoomSQLiteQuery;

import app.database.entity.BackgroundLayout;
import app.database.entity.MaskLayout;
import app.database.entity.StickerLayout;
import app.database.entity.TextLayout;
import app.database.entity.WatermarkLayout;

import java.util.List;
import java.util.Objects;

public final class StickerViewModel extends AndroidViewModel {
    public StickerViewModel(Application application) {
        super(application);
    }

    /**
     * Looks the DAO up again on each call rather than caching it.
     */
    public final StickerRepository getDatabase() {
        return DownloadDbManager.getInstance(getApplication()).getDao();
    }

    public final LiveData<List<MaskLayout>> getFreeStickers() {
        // Casting to MaterialDaoImpl exposes its database field. Any other StickerRepository
        // implementation makes this throw ClassCastException.
        MaterialDaoImpl stickerRepositoryIntermediate = (MaterialDaoImpl) getDatabase();
        // A null DAO fails here with NullPointerException, before any query is acquired.
        Objects.requireNonNull(stickerRepositoryIntermediate);
        // RoomSQLiteQuery objects come from Room's shared pool. The second argument is the number
        // of bind slots, here none.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM FreeSticker ORDER BY position", 0);
        // The false argument means the callable is not wrapped in a transaction. Only changes to
        // the FreeSticker table cause a reload.
        return stickerRepositoryIntermediate.database.getInvalidationTracker().createLiveData(new String[]{"FreeSticker"}, false, new FreeItemsQuery(stickerRepositoryIntermediate, query));
    }

    public final LiveData<List<BackgroundLayout>> getPosterStickers(String groupName) {
        MaterialDaoImpl stickerRepositoryIntermediate = (MaterialDaoImpl) getDatabase();
        Objects.requireNonNull(stickerRepositoryIntermediate);
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PosterSticker WHERE groupName = ? ORDER BY position", 1);
        // A null group is bound as SQL NULL. The comparison groupName = NULL is never true in SQL,
        // so the list comes back empty.
        if (groupName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, groupName);
        }
        return stickerRepositoryIntermediate.database.getInvalidationTracker().createLiveData(new String[]{"PosterSticker"}, false, new PosterItemsQuery(stickerRepositoryIntermediate, query));
    }

    public final LiveData<List<WatermarkLayout>> getSplicingStickers(String groupName) {
        MaterialDaoImpl stickerRepositoryIntermediate = (MaterialDaoImpl) getDatabase();
        Objects.requireNonNull(stickerRepositoryIntermediate);
        // There is no ORDER BY, so the query sets no row order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SplicingSticker WHERE groupName = ?", 1);
        if (groupName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, groupName);
        }
        return stickerRepositoryIntermediate.database.getInvalidationTracker().createLiveData(new String[]{"SplicingSticker"}, false, new SplicingItemsQuery(stickerRepositoryIntermediate, query));
    }

    /**
     * The cutout backgrounds of one group in shop order; the list is sent again whenever the
     * CutoutBackground table changes (a download's progress or end).
     */
    public final LiveData<List<TextLayout>> getCutoutBackgrounds(String groupName) {
        // Unlike the getters above, there is no null check. A null DAO fails at dao.database
        // instead.
        MaterialDaoImpl dao = (MaterialDaoImpl) getDatabase();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutBackground WHERE groupName = ? ORDER BY position", 1);
        if (groupName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, groupName);
        }
        return dao.database.getInvalidationTracker().createLiveData(new String[]{"CutoutBackground"}, false, new CutoutBackgroundItemsQuery(dao, query));
    }

    /**
     * The cutout stencils of one group in shop order, or of every group when groupName is null.
     */
    public final LiveData<List<StickerLayout>> getCutoutStencils(String groupName) {
        MaterialDaoImpl dao = (MaterialDaoImpl) getDatabase();
        RoomSQLiteQuery query;
        // Here null means no filter, using a zero-slot query over all groups. In
        // getCutoutBackgrounds, null binds NULL and matches nothing.
        if (groupName == null) {
            query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencil ORDER BY position", 0);
        } else {
            query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencil WHERE groupName = ? ORDER BY position", 1);
            query.bindString(1, groupName);
        }
        return dao.database.getInvalidationTracker().createLiveData(new String[]{"CutoutStencil"}, false, new CutoutStencilItemsQuery(dao, query));
    }
}
