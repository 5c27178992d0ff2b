/*
 * Stand-in for Android's MediaStore provider (authority "media"), which Robolectric doesn't have:
 * rows live in an in-memory SQLite table, the files live on disk under
 * Environment.getExternalStorageDirectory() (Robolectric's temporary external storage).
 *
 * URIs: content://media/{external,external_primary}/{images,video}/media[/#] and .../file[/#];
 * a "requireOriginal" query parameter is ignored (there is no location redaction here).
 * - query: .../{images,video}/thumbnails is an empty table (no thumbnails are made);
 *   projection, selection + args, sort order, and the Bundle form (android:query-arg-sql-*,
 *   android:query-arg-limit/offset, android:query-arg-match-trashed / -match-pending). Directory
 *   queries leave out trashed and pending rows unless the Bundle says otherwise (MATCH_INCLUDE=1,
 *   MATCH_ONLY=3); a query on one item (".../media/#") finds it whatever its state.
 * - insert: fills what Android derives (_display_name, title, mime_type, relative_path, _data,
 *   bucket_id = parent path lower-cased .hashCode(), bucket_display_name, date_added/modified,
 *   _size) and creates the file when it isn't there yet; returns .../media/<id>.
 * - update: a new _display_name or relative_path moves the file; a new _data only repoints the row
 *   (the old storage model, where the app moves the file itself); is_trashed=1 sets date_expires
 *   (now + 30 days) and leaves the file where it is; _size/date_modified are re-read from the file.
 * - delete removes rows and files; openFile opens the row's file (modes r, w, wt, wa, rw, rwt).
 * - Every change calls notifyChange on the item Uri, so observers of EXTERNAL_CONTENT_URI with
 *   notifyForDescendants hear it.
 * - call(): MediaStore.createWriteRequest/createDeleteRequest/createTrashRequest/createFavoriteRequest
 *   send "create_*_request" with "clip_data" (the Uris) and "content_values"; the answer is a Bundle
 *   whose "result" is a PendingIntent. There is no user to ask in this host, so consent is taken as
 *   given: the change (delete, or the content values such as is_trashed) is applied at once and the
 *   PendingIntent only stands for the consent dialog (action CONSENT, no activity handles it).
 *
 * Registration (Robolectric test API, so not done here): tests and the start command call
 *   ProviderInfo info = new ProviderInfo(); info.authority = MediaStandIn.AUTHORITY;
 *   Robolectric.buildContentProvider(MediaStandIn.class).create(info);
 * It is not put in the manifest, where it would claim the framework's own "media" authority.
 */
package mediastore.standin;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaStandIn extends ContentProvider {
    public static final String AUTHORITY = "media";
    public static final String CONSENT = "mediastore.standin.CONSENT";

    private static final int TYPE_FILE = 0, TYPE_IMAGE = 1, TYPE_VIDEO = 3;
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, "
            + "title TEXT, _display_name TEXT, mime_type TEXT, bucket_id INTEGER, bucket_display_name TEXT, "
            + "datetaken INTEGER, date_added INTEGER, date_modified INTEGER, date_expires INTEGER, "
            + "width INTEGER, height INTEGER, latitude REAL, longitude REAL, orientation INTEGER, "
            + "_size INTEGER, _data TEXT, duration INTEGER, resolution TEXT, relative_path TEXT, "
            + "is_pending INTEGER DEFAULT 0, is_trashed INTEGER DEFAULT 0, is_favorite INTEGER DEFAULT 0";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (" + COLUMNS + ")");
        return true;
    }

    /** What a Uri names: the media type (-1 for none) and the row id (-1 for the whole table). */
    private static final class Target {
        final int type;
        final long id;
        Target(int type, long id) { this.type = type; this.id = id; }
    }

    private static Target parse(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (!AUTHORITY.equals(uri.getAuthority()) || s.size() < 2
                || !(s.get(0).equals("external") || s.get(0).equals("external_primary"))) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        int type;
        int idAt;
        if (s.get(1).equals("file")) {
            type = TYPE_FILE;
            idAt = 2;
        } else if ((s.get(1).equals("images") || s.get(1).equals("video")) && s.size() >= 3 && s.get(2).equals("media")) {
            type = s.get(1).equals("images") ? TYPE_IMAGE : TYPE_VIDEO;
            idAt = 3;
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (s.size() == idAt) return new Target(type, -1);
        if (s.size() == idAt + 1) return new Target(type, Long.parseLong(s.get(idAt)));
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    private static Uri itemUri(int mediaType, long id) {
        String path = mediaType == TYPE_IMAGE ? "images/media" : mediaType == TYPE_VIDEO ? "video/media" : "file";
        return Uri.parse("content://media/external/" + path + "/" + id);
    }

    /** The WHERE that a Uri implies, joined with the caller's selection. */
    private static String where(Target t, String selection) {
        StringBuilder w = new StringBuilder();
        if (t.type != TYPE_FILE) w.append("media_type=").append(t.type);
        if (t.id >= 0) w.append(w.length() > 0 ? " AND " : "").append("_id=").append(t.id);
        if (selection != null && !selection.trim().isEmpty()) {
            w.append(w.length() > 0 ? " AND " : "").append('(').append(selection).append(')');
        }
        return w.length() > 0 ? w.toString() : null;
    }

    private static String matchClause(String column, int match) {
        switch (match) {
            case 1: return null;                   // MATCH_INCLUDE
            case 3: return column + "=1";          // MATCH_ONLY
            default: return column + "=0";         // MATCH_DEFAULT / MATCH_EXCLUDE
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(uri, projection, args, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 3 && path.get(2).equals("thumbnails")) {
            // No thumbnails are made here: the table is empty, so readers fall back to the image.
            return new MatrixCursor(projection != null ? projection : new String[] {"_id", "_data"});
        }
        Target t = parse(uri);
        if (args == null) args = Bundle.EMPTY;
        refreshSizes();
        String selection = args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
        if (t.id < 0) {
            for (String clause : new String[] {
                    matchClause("is_trashed", args.getInt("android:query-arg-match-trashed", 0)),
                    matchClause("is_pending", args.getInt("android:query-arg-match-pending", 0))}) {
                if (clause != null) selection = selection == null ? clause : "(" + selection + ") AND " + clause;
            }
        }
        String limit = args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
        if (limit == null && args.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            limit = args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) + "," + args.getInt(ContentResolver.QUERY_ARG_LIMIT);
        }
        Cursor c = db.query("files", projection, where(t, selection),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null,
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** Files written through openFile change size after the row was made; re-read them. */
    private void refreshSizes() {
        try (Cursor c = db.query("files", new String[] {"_id", "_data", "_size"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                File f = c.isNull(1) ? null : new File(c.getString(1));
                if (f != null && f.isFile() && (c.isNull(2) || c.getLong(2) != f.length())) {
                    ContentValues v = new ContentValues();
                    v.put("_size", f.length());
                    v.put("date_modified", f.lastModified() / 1000);
                    db.update("files", v, "_id=" + c.getLong(0), null);
                }
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = parse(uri);
        if (t.id >= 0) throw new UnsupportedOperationException("Insert into an item URI: " + uri);
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        v.remove("_id");
        String mime = v.getAsString("mime_type");
        String name = v.getAsString("_display_name");
        String data = v.getAsString("_data");
        if (data != null) {
            name = new File(data).getName();
        } else {
            if (name == null) {
                String title = v.getAsString("title");
                name = title != null ? title : String.valueOf(System.currentTimeMillis());
            }
            if (name.indexOf('.') < 0 && mime != null) name = name + "." + extensionOf(mime);
            String rel = v.getAsString("relative_path");
            if (rel == null) rel = t.type == TYPE_VIDEO ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
            File file = unique(new File(new File(root(), rel), name));
            data = file.getPath();
            name = file.getName();
        }
        if (mime == null) mime = mimeOf(name);
        if (mime == null) mime = t.type == TYPE_VIDEO ? "video/mp4" : t.type == TYPE_IMAGE ? "image/jpeg" : null;
        v.put("mime_type", mime);
        v.put("media_type", t.type != TYPE_FILE ? t.type
                : mime != null && mime.startsWith("image/") ? TYPE_IMAGE
                : mime != null && mime.startsWith("video/") ? TYPE_VIDEO : TYPE_FILE);
        if (!v.containsKey("title")) v.put("title", baseName(name));
        long now = System.currentTimeMillis() / 1000;
        if (!v.containsKey("date_added")) v.put("date_added", now);
        if (!v.containsKey("date_modified")) v.put("date_modified", now);
        File file = new File(data);
        try {
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            if (!file.exists()) file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Can't create " + file, e);
        }
        putPathColumns(v, file);
        if (!v.containsKey("_size")) v.put("_size", file.length());
        long id = db.insert("files", null, v);
        if (id < 0) return null;
        Uri item = itemUri(v.getAsInteger("media_type"), id);
        notifyChange(item);
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = parse(uri);
        List<long[]> rows = rows(t, selection, selectionArgs);
        int count = 0;
        for (long[] row : rows) {
            ContentValues v = new ContentValues(values);
            v.remove("_id");
            v.remove("media_type");
            String[] cur = currentPath(row[0]);
            File file = new File(cur[0]);
            if (v.containsKey("_data")) {
                file = new File(v.getAsString("_data"));
            } else if (v.containsKey("_display_name") || v.containsKey("relative_path")) {
                String name = v.containsKey("_display_name") ? v.getAsString("_display_name") : file.getName();
                File dir = v.containsKey("relative_path")
                        ? new File(root(), v.getAsString("relative_path")) : file.getParentFile();
                File moved = new File(dir, name);
                if (!moved.equals(file)) {
                    dir.mkdirs();
                    if (moved.exists() || (file.exists() && !file.renameTo(moved))) {
                        throw new IllegalStateException("Can't move " + file + " to " + moved);
                    }
                    file = moved;
                }
            }
            putPathColumns(v, file);
            Integer trashed = v.getAsInteger("is_trashed");
            if (trashed != null) {
                v.put("date_expires", trashed == 1 ? System.currentTimeMillis() / 1000 + 30L * 24 * 3600 : null);
            }
            if (file.isFile()) {
                v.put("_size", file.length());
                v.put("date_modified", file.lastModified() / 1000);
            }
            count += db.update("files", v, "_id=" + row[0], null);
            notifyChange(itemUri((int) row[1], row[0]));
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = parse(uri);
        int count = 0;
        for (long[] row : rows(t, selection, selectionArgs)) {
            String path = currentPath(row[0])[0];
            if (path != null) new File(path).delete();
            count += db.delete("files", "_id=" + row[0], null);
            notifyChange(itemUri((int) row[1], row[0]));
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        Target t = parse(uri);
        if (t.id < 0) {
            return t.type == TYPE_IMAGE ? "vnd.android.cursor.dir/image"
                    : t.type == TYPE_VIDEO ? "vnd.android.cursor.dir/video" : "vnd.android.cursor.dir/file";
        }
        try (Cursor c = db.query("files", new String[] {"mime_type"}, where(t, null), null, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = parse(uri);
        if (t.id < 0) throw new FileNotFoundException("Not an item: " + uri);
        String path;
        try (Cursor c = db.query("files", new String[] {"_data"}, where(t, null), null, null, null, null)) {
            if (!c.moveToFirst() || c.isNull(0)) throw new FileNotFoundException("No row for " + uri);
            path = c.getString(0);
        }
        File file = new File(path);
        if (!mode.equals("r")) {
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (method == null || !method.startsWith("create_") || !method.endsWith("_request")) {
            return super.call(method, arg, extras);
        }
        ClipData clip = extras == null ? null : extras.getParcelable("clip_data");
        ContentValues values = extras == null ? null : extras.getParcelable("content_values");
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri item = clip.getItemAt(i).getUri();
                if (method.equals("create_delete_request")) {
                    delete(item, null, null);
                } else if (values != null && values.size() > 0) {
                    update(item, values, null, null);
                }
            }
        }
        Intent consent = new Intent(CONSENT).setPackage(getContext().getPackageName()).putExtra("method", method);
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), method.hashCode(), consent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    /** The _id and media_type of the rows a Uri and selection name. */
    private List<long[]> rows(Target t, String selection, String[] args) {
        List<long[]> rows = new ArrayList<>();
        try (Cursor c = db.query("files", new String[] {"_id", "media_type"}, where(t, selection), args,
                null, null, null)) {
            while (c.moveToNext()) rows.add(new long[] {c.getLong(0), c.getLong(1)});
        }
        return rows;
    }

    private String[] currentPath(long id) {
        try (Cursor c = db.query("files", new String[] {"_data"}, "_id=" + id, null, null, null, null)) {
            return new String[] {c.moveToFirst() ? c.getString(0) : null};
        }
    }

    /** The columns Android derives from where the file is. */
    private static void putPathColumns(ContentValues v, File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", file.getName());
        if (parent != null) {
            v.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            v.put("bucket_display_name", parent.getName());
        }
        String root = root().getAbsolutePath() + File.separator;
        String dir = parent == null ? "" : parent.getAbsolutePath() + File.separator;
        v.put("relative_path", dir.startsWith(root) ? dir.substring(root.length()) : null);
    }

    private static File root() {
        return Environment.getExternalStorageDirectory();
    }

    /** "name (1).ext" and so on when the name is taken, as MediaStore does. */
    private static File unique(File file) {
        String base = baseName(file.getName());
        String ext = file.getName().substring(base.length());
        for (int n = 1; file.exists(); n++) {
            file = new File(file.getParentFile(), base + " (" + n + ")" + ext);
        }
        return file;
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String mimeOf(String name) {
        String ext = name.substring(baseName(name).length()).toLowerCase(Locale.ROOT);
        switch (ext) {
            case ".jpg": case ".jpeg": return "image/jpeg";
            case ".png": return "image/png";
            case ".webp": return "image/webp";
            case ".gif": return "image/gif";
            case ".heic": return "image/heic";
            case ".mp4": return "video/mp4";
            case ".3gp": return "video/3gpp";
            case ".webm": return "video/webm";
            case ".mkv": return "video/x-matroska";
            default: return URLConnection.guessContentTypeFromName(name);
        }
    }

    private static String extensionOf(String mime) {
        switch (mime) {
            case "image/jpeg": return "jpg";
            case "video/3gpp": return "3gp";
            case "video/x-matroska": return "mkv";
            default: return mime.substring(mime.indexOf('/') + 1);
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
