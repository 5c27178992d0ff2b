/*
 * Answers the editor DAO calls with hand-written Room code. Each read acquires a pooled statement,
 * wraps a Callable in LiveData from the invalidation tracker, and maps cursor rows to
 * CollageBackgroundHead or CollageBackground objects on each rerun. The pooled statement is
 * released when that Callable is finalized. getBackgrounds additionally folds the rows into
 * Selection objects keyed by groupName. Writes pass the list to one of two insertion adapters
 * between begin and end of a transaction.
 */
package app.cache;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.brush.Selection;
import background.CollageBackground;
import background.CollageBackgroundHead;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Implements EditorDao over RoomDatabase. Reads are observable queries, and each insert runs in a
 * single transaction.
 */
public final class EditorDaoImpl implements EditorDao {
    public final RoomDatabase database;
    /**
     * Both adapters are created once here and reused for every insert; each prepares its INSERT
     * from createQuery against this database.
     */
    public final BackgroundInsertionAdapter backgroundInsertionAdapter;
    public final BackgroundGroupInsertionAdapter backgroundGroupInsertionAdapter;
    public EditorDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.backgroundInsertionAdapter = new BackgroundInsertionAdapter(__db);
        this.backgroundGroupInsertionAdapter = new BackgroundGroupInsertionAdapter(__db);
    }

    @Override
    public LiveData<List<CollageBackgroundHead>> getAllBackgroundGroups() {
        final String _sql = "SELECT * FROM BackgroundGroup";
        // The statement comes from Room's shared pool and is returned only by the callable's
        // finalize, that is when the callable is garbage-collected, not after each run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The LiveData reruns the callable when BackgroundGroup is invalidated by a write while it
        // has observers; false means the query is not run inside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"BackgroundGroup"}, false, new Callable<List<CollageBackgroundHead>>() {
            @Override
            public List<CollageBackgroundHead> call() throws Exception {
                // Runs each time the LiveData refreshes; false tells DBUtil not to copy the cursor
                // into memory.
                final Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    // Indexes are looked up by name on every run, so the table's column order does
                    // not matter; a missing column throws IllegalArgumentException.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
                    final List<CollageBackgroundHead> _result = new ArrayList<CollageBackgroundHead>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final CollageBackgroundHead _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpName;
                        // Null columns are mapped to null explicitly, since what getString returns
                        // for a null column depends on the cursor implementation.
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpIcon;
                        if (_cursor.isNull(_cursorIndexOfIcon)) {
                            _tmpIcon = null;
                        } else {
                            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        }
                        _item = new CollageBackgroundHead(_tmpId,_tmpName,_tmpIcon);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally releases the cursor even when reading a row throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void insertBackgrounds(List<CollageBackground> backgrounds) {
        // Refuses to run inside a suspending transaction. If insert throws,
        // setTransactionSuccessful is skipped, so endTransaction rolls back the batch, and the
        // list is stored completely or not at all.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Every entity uses INSERT OR REPLACE, so when two entries in the list share an _id
            // the later one is the row that remains.
            backgroundInsertionAdapter.insert(backgrounds);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<List<CollageBackground>> getBackgroundsByGroup(String group) {
        final String _sql = "SELECT * FROM Background WHERE groupName = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null group binds SQL NULL, and groupName = NULL is never true in SQL, so the result is
        // empty rather than the rows that have no group.
        if (group == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, group);
        }
        // Only Background is observed, so writes to BackgroundGroup do not refresh this list.
        return database.getInvalidationTracker().createLiveData(new String[]{"Background"}, false, new Callable<List<CollageBackground>>() {
            @Override
            public List<CollageBackground> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
                    final int _cursorIndexOfHighRes = CursorUtil.getColumnIndexOrThrow(_cursor, "highRes");
                    final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
                    final List<CollageBackground> _result = new ArrayList<CollageBackground>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final CollageBackground _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpIcon;
                        if (_cursor.isNull(_cursorIndexOfIcon)) {
                            _tmpIcon = null;
                        } else {
                            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        }
                        final String _tmpHighRes;
                        if (_cursor.isNull(_cursorIndexOfHighRes)) {
                            _tmpHighRes = null;
                        } else {
                            _tmpHighRes = _cursor.getString(_cursorIndexOfHighRes);
                        }
                        final String _tmpGroupName;
                        if (_cursor.isNull(_cursorIndexOfGroupName)) {
                            _tmpGroupName = null;
                        } else {
                            _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
                        }
                        final String _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(_cursorIndexOfType);
                        }
                        final String _tmpLocalPath;
                        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
                            _tmpLocalPath = null;
                        } else {
                            _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                        }
                        _item = new CollageBackground(_tmpId,_tmpName,_tmpIcon,_tmpHighRes,_tmpGroupName,_tmpType,_tmpLocalPath);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<Selection>> getBackgrounds() {
        // Reads every row in one query and groups them in memory, instead of querying once per
        // group.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Background", 0);
        return database.getInvalidationTracker().createLiveData(new String[]{"Background"}, false, new Callable<List<Selection>>() {
            @Override
            public List<Selection> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _icon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
                    final int _highRes = CursorUtil.getColumnIndexOrThrow(_cursor, "highRes");
                    final int _groupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
                    final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _localPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
                    // LinkedHashMap keeps groups in the order their first row appears and allows a
                    // null key, so rows without a groupName form one Selection labelled null. The
                    // query has no ORDER BY, so group order follows whatever order the cursor
                    // returns.
                    final Map<String, Selection> groups = new LinkedHashMap<>();
                    while (_cursor.moveToNext()) {
                        // Example: rows with groups A, B, A yield two Selections, A holding the
                        // first and third rows and B holding the second.
                        final String group = stringOrNull(_cursor, _groupName);
                        Selection selection = groups.get(group);
                        if (selection == null) {
                            selection = new Selection();
                            selection.label = group;
                            selection.items = new ArrayList<>();
                            groups.put(group, selection);
                        }
                        // The item reuses the group string already read instead of reading that
                        // column a second time.
                        selection.items.add(new CollageBackground(_cursor.getInt(_id), stringOrNull(_cursor, _name),
                                stringOrNull(_cursor, _icon), stringOrNull(_cursor, _highRes), group,
                                stringOrNull(_cursor, _type), stringOrNull(_cursor, _localPath)));
                    }
                    // The map's values are copied into a new ArrayList in group order; an empty
                    // table gives an empty list.
                    return new ArrayList<>(groups.values());
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Null-safe string read used only by getBackgrounds.
     */
    private static String stringOrNull(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public void insertBackgroundGroups(List<CollageBackgroundHead> backgroundHeads) {
        // Same pattern as insertBackgrounds: all group rows commit together or none do.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            backgroundGroupInsertionAdapter.insert(backgroundHeads);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
