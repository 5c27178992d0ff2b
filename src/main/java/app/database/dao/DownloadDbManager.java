/*
 * Opens one shared Room database file named "download-db" and hands out its DAO, and carries
 * hand-written SQL migrations that lift older schema versions, the last of them ending at version
 * 11. getInstance creates a single manager on its first call. The constructor builds the database
 * and forces it open so that pending migrations run at once. On failure it rebuilds the database,
 * and it switches to a destructive-fallback builder when Room raises IllegalStateException. After
 * opening, the static version field takes the version of the opened file, and getDao reads from
 * the manager's database. Migrations that skip versions repeat the statements of the single steps
 * they replace, so each path from a given start version reaches the same tables and columns.
 */
package app.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import androidx.room.migration.Migration;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

/**
 * All state lives in public fields, so other code can read or replace the instance, the context
 * and the database directly. The migration objects hold no state and are shared by both builders
 * below.
 */
public final class DownloadDbManager {
    /**
     * Assigned only by getInstance, and only while it is still null. Later calls return this same
     * object whatever context they pass.
     */
    public static DownloadDbManager instance;
    /**
     * Overwritten with the application context on every getInstance call. The fallback path in
     * getDao relies on it having been set at least once.
     */
    public static Context appContext;
    /**
     * Starts at 2 before any manager exists. The constructor's last step replaces it with the user
     * version read from the opened file, so after construction it reflects the version Room left
     * the file at, not this initial value.
     */
    public static int version = 2;
    /**
     * Null until the constructor assigns it. buildDatabase and the IllegalStateException branch
     * each replace it with a fresh Room instance that is not yet opened.
     */
    public DownLoadDatabase database;

    /**
     * Used when the file is at version 1 and Room's path goes through 2. It only adds the two
     * StickerGroup text columns and leaves the later additions to MIGRATION_2_3 or MIGRATION_2_4.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            // The cast throws ClassCastException unless the database handed in is a
            // FrameworkSQLiteDatabase. Every migration here relies on it.
            FrameworkSQLiteDatabase db = (FrameworkSQLiteDatabase) database;
            // SQLite rejects ADD COLUMN for a name the table already has, so this step assumes
            // StickerGroup still has its version 1 shape.
            db.execSQL("ALTER TABLE StickerGroup ADD COLUMN bgColor TEXT");
            db.execSQL("ALTER TABLE StickerGroup ADD COLUMN enName TEXT");
        }
    };
    /**
     * Folds MIGRATION_1_2 and MIGRATION_2_3 into one step: the same two StickerGroup columns, then
     * the Free tables and the click and download-time columns. Going from 1 to 3 directly or
     * through 2 therefore gives the same schema.
     */
    public static final Migration MIGRATION_1_3 = new Migration(1, 3) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            FrameworkSQLiteDatabase db = (FrameworkSQLiteDatabase) database;
            db.execSQL("ALTER TABLE StickerGroup ADD COLUMN bgColor TEXT");
            db.execSQL("ALTER TABLE StickerGroup ADD COLUMN enName TEXT");
            // IF NOT EXISTS lets this statement succeed when FreeGroup is already present. SQLite
            // reads the single-quoted names in a column list as identifiers, so the table and its
            // columns end up named without quotes.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'FreeGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, " +
                    "'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT," +
                    " 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");
            // FreeSticker is created here without isHot. MIGRATION_3_4 adds that column later, and
            // that ALTER only succeeds because the table lacks it.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'FreeSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT," +
                    " 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0) ");
            // SQLite requires a non-null default when ALTER TABLE adds a NOT NULL column. DEFAULT
            // 0 fills every existing row, so old stickers start with zero clicks and a zero
            // timestamp.
            db.execSQL("ALTER TABLE StickerGroup ADD COLUMN downloadTime INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE Sticker ADD COLUMN clickCount INTEGER  NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE Sticker ADD COLUMN lastClickTime INTEGER  NOT NULL DEFAULT 0");
        }
    };
    /**
     * Covers 1 to 4 in one step as the union of MIGRATION_1_2, MIGRATION_2_3 and MIGRATION_3_4. A
     * change to any of those must be copied here to keep both paths equal.
     */
    public static final Migration MIGRATION_1_4 = new Migration(1, 4) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            FrameworkSQLiteDatabase db = (FrameworkSQLiteDatabase) database;
            // The Poster CREATE statements match those in MIGRATION_2_4 and MIGRATION_3_4 exactly,
            // which keeps every path to 4 equal.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'PosterGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0," +
                    " 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT," +
                    " 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, " +
                    "'bgColor' TEXT, 'enName' TEXT) ");
            // PosterSticker is created with isHot already in place, unlike FreeSticker, so no
            // ALTER follows for it.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'PosterSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0,'isHot' INTEGER NOT NULL DEFAULT 0) ");
            // These two ALTERs are the MIGRATION_1_2 part. A version 1 StickerGroup lacks both
            // columns, so they succeed here.
            db.execSQL("ALTER TABLE StickerGroup ADD COLUMN bgColor TEXT");
            db.execSQL("ALTER TABLE StickerGroup ADD COLUMN enName TEXT");

            // FreeGroup and FreeSticker must exist before the isHot ALTER at the end of this
            // method, because ALTER TABLE fails on a table that does not exist.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'FreeGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, " +
                    "'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, " +
                    "'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS 'FreeSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0) ");
            // From here the statements mirror the column additions of MIGRATION_2_3, followed by
            // the isHot addition of MIGRATION_3_4.
            db.execSQL("ALTER TABLE StickerGroup ADD COLUMN downloadTime INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE Sticker ADD COLUMN clickCount INTEGER  NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE Sticker ADD COLUMN lastClickTime INTEGER  NOT NULL DEFAULT 0");
            // Runs last because it targets the FreeSticker table created above without isHot.
            // Because of IF NOT EXISTS, a FreeSticker that already existed with isHot would make
            // this statement throw instead.
            db.execSQL("ALTER TABLE FreeSticker ADD COLUMN isHot INTEGER  NOT NULL DEFAULT 0");
        }
    };
    /**
     * Step from 2 to 3. StickerGroup already has bgColor and enName at version 2, so this step
     * only creates the Free tables and adds the download-time and click columns.
     */
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            FrameworkSQLiteDatabase db = (FrameworkSQLiteDatabase) database;
            db.execSQL("CREATE TABLE IF NOT EXISTS 'FreeGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, " +
                    "'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT," +
                    " 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS 'FreeSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT," +
                    " 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0) ");
            db.execSQL("ALTER TABLE StickerGroup ADD COLUMN downloadTime INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE Sticker ADD COLUMN clickCount INTEGER  NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE Sticker ADD COLUMN lastClickTime INTEGER  NOT NULL DEFAULT 0");
        }
    };
    /**
     * Union of MIGRATION_2_3 and MIGRATION_3_4 for files at version 2. It repeats their
     * statements, with the isHot ALTER kept after FreeSticker is created.
     */
    public static final Migration MIGRATION_2_4 = new Migration(2, 4) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            FrameworkSQLiteDatabase db = (FrameworkSQLiteDatabase) database;
            db.execSQL("CREATE TABLE IF NOT EXISTS 'PosterGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0," +
                    " 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT," +
                    " 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, " +
                    "'bgColor' TEXT, 'enName' TEXT) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS 'PosterSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0,'isHot' INTEGER NOT NULL DEFAULT 0) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS 'FreeGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, " +
                    "'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT," +
                    " 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS 'FreeSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT," +
                    " 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0) ");
            // Must follow the FreeSticker creation above. In the other order, ALTER TABLE would
            // fail on a missing table for files that never had FreeSticker.
            db.execSQL("ALTER TABLE FreeSticker ADD COLUMN isHot INTEGER  NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE StickerGroup ADD COLUMN downloadTime INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE Sticker ADD COLUMN clickCount INTEGER  NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE Sticker ADD COLUMN lastClickTime INTEGER  NOT NULL DEFAULT 0");
        }
    };
    /**
     * Step from 3 to 4. It expects FreeSticker to exist from the 1-to-3 or 2-to-3 step and to lack
     * isHot. It also adds the Poster tables, whose sticker table already includes isHot.
     */
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            FrameworkSQLiteDatabase db = (FrameworkSQLiteDatabase) database;
            db.execSQL("CREATE TABLE IF NOT EXISTS 'PosterGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0," +
                    " 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT," +
                    " 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, " +
                    "'bgColor' TEXT, 'enName' TEXT) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS 'PosterSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0,'isHot' INTEGER NOT NULL DEFAULT 0) ");
            db.execSQL("ALTER TABLE FreeSticker ADD COLUMN isHot INTEGER  NOT NULL DEFAULT 0");
        }
    };

    /**
     * Step from 4 to 5. It adds the Splicing group and item tables, with isSvg built into
     * SplicingSticker. It also adds the matching isSvg and shopPosition columns to the older
     * Sticker and StickerGroup tables.
     */
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            FrameworkSQLiteDatabase db = (FrameworkSQLiteDatabase) database;
            // SplicingGroup follows the same layout as the other group tables, with splicingType
            // in place of the type column.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'SplicingGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0," +
                    " 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT," +
                    " 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'splicingType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, " +
                    "'bgColor' TEXT, 'enName' TEXT) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS 'SplicingSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'splicingType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0,'isHot' INTEGER NOT NULL DEFAULT 0 ," +
                    "'isSvg' INTEGER NOT NULL DEFAULT 0) ");

            // Existing Sticker rows get isSvg 0 from the default, and the next statement gives
            // StickerGroup rows shopPosition 0 the same way.
            db.execSQL("ALTER TABLE Sticker ADD COLUMN isSvg INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE StickerGroup ADD COLUMN shopPosition INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Step from 5 to 6. It only creates tables, all with IF NOT EXISTS, so unlike the ALTER-based
     * steps it runs without error over a file that already has them.
     */
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            FrameworkSQLiteDatabase db = (FrameworkSQLiteDatabase) database;
            db.execSQL("CREATE TABLE IF NOT EXISTS 'CutoutBackgroundGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0," +
                    " 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT," +
                    " 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'cutoutBackgroundType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, " +
                    "'bgColor' TEXT, 'enName' TEXT) ");
            // CutoutBackground has no thumbHigh, width or height here. MIGRATION_6_7 and
            // MIGRATION_8_9 add those columns, so adding them to this statement would make those
            // later ALTERs fail.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'CutoutBackground'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'cutoutBackgroundType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0 ," +
                    "'cutoutGroupName' TEXT ," +
                    "'isHot' INTEGER NOT NULL DEFAULT 0 ) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS 'CutoutStencilGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0," +
                    " 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT," +
                    " 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'cutoutStencilType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, " +
                    "'bgColor' TEXT, 'enName' TEXT) ");
            // CutoutStencil carries its whole column set from creation, and no later step in this
            // class alters it.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'CutoutStencil'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'cutoutStencilType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ," +
                    "'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0 ," +
                    "'cutoutGroupName' TEXT ," +
                    "'cutoutThumbPath' TEXT," +
                    "'cutoutThumbHigh' TEXT," +
                    "'cutoutCoverPath' TEXT," +
                    "'cutoutBackgroundPath' TEXT , " +
                    "'cutoutX' INTEGER NOT NULL DEFAULT 0 ," +
                    "'cutoutY' INTEGER NOT NULL DEFAULT 0," +
                    "'isCutoutTransparent' INTEGER NOT NULL DEFAULT 0, " +
                    "'isHot' INTEGER NOT NULL DEFAULT 0 ," +
                    "'isBackgroundColor' INTEGER NOT NULL DEFAULT 0 , " +
                    "'cutoutBackgroundColor' TEXT," +
                    "'cutoutWidth' INTEGER NOT NULL DEFAULT 0," +
                    "'cutoutHeight' INTEGER NOT NULL DEFAULT 0 ," +
                    "'cutoutScale' INTEGER NOT NULL DEFAULT 0 ," +
                    "'cutoutFilterName' TEXT ," +
                    "'cutoutStrokePosition' INTEGER NOT NULL DEFAULT 0," +
                    "'cutoutCoverLocalPath' TEXT, 'cutoutBackgroundLocalPath' TEXT , 'cutoutCoverName' TEXT , 'cutoutBackgroundName' TEXT ," +
                    "'cutoutThumbName' TEXT , 'cutoutThumbLocalPath' TEXT," +
                    "'isCutoutCenter' INTEGER NOT NULL DEFAULT 0," +
                    "'cutoutStrokeColorPosition' INTEGER NOT NULL DEFAULT 0," +
                    "'cutoutStrokeColor' TEXT," +
                    "'cutoutRotate' INTEGER NOT NULL DEFAULT 0," +
                    "'isCutoutShow' INTEGER NOT NULL DEFAULT 0) ");
        }
    };

    /**
     * Step from 6 to 7: a single nullable text column, so existing CutoutBackground rows get NULL.
     */
    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            FrameworkSQLiteDatabase db = (FrameworkSQLiteDatabase) database;
            db.execSQL("ALTER TABLE CutoutBackground ADD COLUMN thumbHigh TEXT");
        }
    };
    /**
     * Step from 7 to 8. It only creates the Mosaic tables, both with the needPay and type integers
     * defaulting to zero, like the other tables.
     */
    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            FrameworkSQLiteDatabase db = (FrameworkSQLiteDatabase) database;
            db.execSQL("CREATE TABLE IF NOT EXISTS 'MosaicGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0," +
                    " 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT," +
                    " 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'mosaicType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0," +
                    "'bgColor' TEXT,  'enName' TEXT) ");
            // Mosaic adds mosaicHeightThumb and mosaicId on top of the shared item columns.
            // mosaicId is NOT NULL with default 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'Mosaic'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath'  TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'mosaicType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0  ," +
                    "'needPay' INTEGER NOT NULL DEFAULT 0," +
                    "'progress' INTEGER NOT NULL DEFAULT 0," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0, " +
                    " 'isHot' INTEGER NOT NULL DEFAULT 0 ," +
                    " 'mosaicHeightThumb' TEXT," +
                    "'mosaicId' INTEGER NOT NULL DEFAULT 0 ) ");
        }
    };

    /**
     * Step from 8 to 9: two NOT NULL integer columns, each needing DEFAULT 0 so that existing
     * background rows can be filled.
     */
    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            FrameworkSQLiteDatabase db = (FrameworkSQLiteDatabase) database;
            db.execSQL("ALTER TABLE CutoutBackground ADD COLUMN width INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE CutoutBackground ADD COLUMN height INTEGER NOT NULL DEFAULT 0");
        }
    };
    /**
     * Step from 9 to 10. It creates the Font group and item tables, and Font includes shopPosition
     * and fontName from the start.
     */
    public static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            FrameworkSQLiteDatabase db = (FrameworkSQLiteDatabase) database;
            db.execSQL("CREATE TABLE IF NOT EXISTS 'FontGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0," +
                    " 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT," +
                    " 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, " +
                    "'fontType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0," +
                    "'bgColor' TEXT,  'enName' TEXT) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS 'Font'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath'  TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'fontType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0  ," +
                    "'needPay' INTEGER NOT NULL DEFAULT 0," +
                    "'progress' INTEGER NOT NULL DEFAULT 0," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0, " +
                    " 'isHot' INTEGER NOT NULL DEFAULT 0 ," +
                    "'shopPosition' INTEGER NOT NULL DEFAULT 0 ," +
                    " 'fontName' TEXT) ");
        }
    };

    /**
     * Step from 10 to 11, the highest version any migration here reaches. It extends StickerGroup
     * with two text columns and a size column.
     */
    public static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            FrameworkSQLiteDatabase db = (FrameworkSQLiteDatabase) database;
            db.execSQL("ALTER TABLE StickerGroup ADD COLUMN displayImg TEXT");
            db.execSQL("ALTER TABLE StickerGroup ADD COLUMN modelImg TEXT");
            // stickerSize is NOT NULL, so SQLite only accepts this ALTER on a table with rows
            // because of DEFAULT 0.
            db.execSQL("ALTER TABLE StickerGroup ADD COLUMN stickerSize INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Picks the builder by the kind of failure, and every branch ends with database assigned. The
     * final version read sits outside the try, so an error while opening there propagates to the
     * caller.
     */
    public DownloadDbManager(Context context) {
        try {
            // Room opens the file lazily, so build() alone runs no migration. The next line forces
            // the open so that migration and open errors surface inside this try.
            buildDatabase(context);
            database.getOpenHelper().getWritableDatabase();
        } catch (SQLiteException e) {
            // On SQLiteException the plain builder is repeated unchanged. Nothing is opened again
            // until the version read after the try.
            buildDatabase(context);
        } catch (IllegalStateException e) {
            // Rebuild with migrations no longer required
            RoomDatabase.Builder<DownLoadDatabase> builder =
                    Room.databaseBuilder(context, DownLoadDatabase.class, "download-db");
            // These flags are set directly on the builder before the migrations are added and
            // build() is called.
            // fallbackToDestructiveMigration() sets both: requireMigration = false and
            // allowDestructiveMigrationOnDowngrade = true.
            builder.fallbackToDestructiveMigration();
            // The migrations stay registered, so Room still uses them wherever a path exists. It
            // only drops and recreates the tables when no path reaches the target.
            database = builder
                    .addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_1_3)
                    .addMigrations(MIGRATION_2_3)
                    .addMigrations(MIGRATION_1_4)
                    .addMigrations(MIGRATION_2_4)
                    .addMigrations(MIGRATION_3_4)
                    .addMigrations(MIGRATION_4_5)
                    .addMigrations(MIGRATION_5_6)
                    .addMigrations(MIGRATION_6_7)
                    .addMigrations(MIGRATION_7_8)
                    .addMigrations(MIGRATION_8_9)
                    .addMigrations(MIGRATION_9_10)
                    .addMigrations(MIGRATION_10_11)
                    .build();
        } catch (Exception e) {
            // Any other exception during build or open falls back to the plain builder, the same
            // as the SQLiteException branch.
            buildDatabase(context);
        }
        // This open runs any migration still pending for a rebuilt instance. getVersion returns
        // the SQLite user version Room has set, and that value is stored in the static field.
        version = database.getOpenHelper().getWritableDatabase().getVersion();
    }


    /**
     * Each call refreshes appContext, and the builder receives the application context rather than
     * the caller's own context.
     */
    public static DownloadDbManager getInstance(Context context) {
        appContext = context.getApplicationContext();
        // This null check is the only guard. Once instance is set, this method never replaces it.
        if (instance == null) {
            instance = new DownloadDbManager(appContext);
        }
        return instance;
    }

    /**
     * Normally returns the DAO from this manager's database. The else branch only matters when
     * database has been cleared, and it goes through the shared instance, which needs appContext
     * to have been set by an earlier getInstance call.
     */
    public final StickerRepository getDao() {
        if (database != null) {
            return database.getDao();
        } else {
            return DownloadDbManager.getInstance(appContext).getDao();
        }
    }

    /**
     * Plain builder with no destructive fallback. If no registered path reaches the schema
     * version, Room throws IllegalStateException when the file is first opened, and the
     * constructor catches it. The order in which migrations are added does not choose the path,
     * because Room indexes them by start and end version.
     */
    public final void buildDatabase(Context context) {
        database = Room.databaseBuilder(context, DownLoadDatabase.class, "download-db")
                .addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_1_3)
                .addMigrations(MIGRATION_2_3)
                .addMigrations(MIGRATION_1_4)
                .addMigrations(MIGRATION_2_4)
                .addMigrations(MIGRATION_3_4)
                .addMigrations(MIGRATION_4_5)
                .addMigrations(MIGRATION_5_6)
                .addMigrations(MIGRATION_6_7)
                .addMigrations(MIGRATION_7_8)
                .addMigrations(MIGRATION_8_9)
                .addMigrations(MIGRATION_9_10)
                .addMigrations(MIGRATION_10_11)
                .build();
    }
}
