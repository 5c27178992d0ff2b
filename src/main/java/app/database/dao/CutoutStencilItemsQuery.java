package app.database.dao;

import android.database.Cursor;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import androidx.room.RoomSQLiteQuery;

import app.database.entity.StickerLayout;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Maps every row to a StickerLayout, with cutoutStencilType going into kind. Twenty-six extra
 * columns are read on top of the shared set, and an empty result gives an empty list, not null.
 */
public final class CutoutStencilItemsQuery implements Callable {
    public final RoomSQLiteQuery query;
    public final MaterialDaoImpl database;

    public CutoutStencilItemsQuery(MaterialDaoImpl materialdaoimpl, RoomSQLiteQuery sqlquery) {
        database = materialdaoimpl;
        query = sqlquery;
    }

    /**
     * Release waits for this object to be garbage-collected instead of happening in call(), so the
     * bound query can be reused.
     */
    @Override
    public final void finalize() {
        query.release();
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(database.database, query, false);
        try {
            // There are forty-one positions, each resolved once before the loop rather than per
            // row. A new column needs both a lookup here and a read in the loop.
            int type = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStencilType");
            int order = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int isNeedPay = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
            int isSelected = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
            int state = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
            int isNew = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
            int text = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutGroupName");
            // Fields are filled from these columns by this code, whatever the names suggest.
            // cutoutThumbPath fills fontName, cutoutCoverPath fills stickerPath, and cutoutX and
            // cutoutY fill stickerWidth and stickerHeight.
            int fontName = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbPath");
            int stickerName = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbHigh");
            int stickerPath = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverPath");
            int stickerTag = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundPath");
            int stickerWidth = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutX");
            int stickerHeight = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutY");
            // Four integer columns become booleans, with nonzero meaning true: isCutoutTransparent
            // goes to flipped, isBackgroundColor to mirrored, isCutoutCenter to hidden, and
            // isCutoutShow to shaded.
            int isFlippedVertical = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutTransparent");
            int isFlippedHorizontal = CursorUtil.getColumnIndexOrThrow(cursor, "isBackgroundColor");
            int blendMode = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundColor");
            // cutoutWidth is read into opacity and cutoutHeight into rotation. cutoutScale goes to
            // zIndex and cutoutRotate to cornerRadius, all as integers.
            int opacity = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutWidth");
            int rotation = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutHeight");
            int zIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutScale");
            int filter = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutFilterName");
            // cutoutStrokePosition is read as an integer into shadow. cutoutStrokeColor and
            // cutoutBackgroundColor are read as strings into borderColor and blendMode.
            int shadow = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokePosition");
            int animation = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverLocalPath");
            int animationTag = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundLocalPath");
            int animationPath = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverName");
            int maskName = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundName");
            int thumbName = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbName");
            int borderName = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbLocalPath");
            int isHidden = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutCenter");
            int borderWidth = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokeColorPosition");
            int borderColor = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokeColor");
            int cornerRadius = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutRotate");
            int isShaded = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutShow");
            int id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int name = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
            int category = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
            int isDownloaded = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
            int localPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
            int groupName = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
            int downloadType = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
            int thumbPath = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
            int version = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
            // Sized to the row count, so adding every row needs no regrowth.
            ArrayList<StickerLayout> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Argument order is id, downloadType, fileName. Swapping the two strings would
                // still compile.
                StickerLayout item = new StickerLayout(cursor.getLong(id), cursor.getString(downloadType), cursor.getString(name));
                item.kind = cursor.getInt(type);
                item.sortOrder = cursor.getInt(order);
                int tmpIsNeedPay = cursor.getInt(isNeedPay);
                boolean _tmpIsNeedPay;
                _tmpIsNeedPay = tmpIsNeedPay != 0;
                item.visible = _tmpIsNeedPay;
                item.offsetX = cursor.getInt(isSelected);
                item.offsetY = cursor.getInt(state);
                int tmpIsNew = cursor.getInt(isNew);
                boolean _tmpIsNew;
                _tmpIsNew = tmpIsNew != 0;
                item.hot = _tmpIsNew;
                item.text = cursor.getString(text);
                item.fontName = cursor.getString(fontName);
                item.stickerName = cursor.getString(stickerName);
                item.stickerPath = cursor.getString(stickerPath);
                item.stickerTag = cursor.getString(stickerTag);
                item.stickerWidth = cursor.getInt(stickerWidth);
                item.stickerHeight = cursor.getInt(stickerHeight);
                int tmpIsFlippedVertical = cursor.getInt(isFlippedVertical);
                boolean _tmpIsFlippedVertical;
                // Any nonzero stored value counts as true, not only 1.
                _tmpIsFlippedVertical = tmpIsFlippedVertical != 0;
                item.flipped = _tmpIsFlippedVertical;
                int tmpIsFlippedHorizontal = cursor.getInt(isFlippedHorizontal);
                boolean _tmpIsFlippedHorizontal;
                _tmpIsFlippedHorizontal = tmpIsFlippedHorizontal != 0;
                item.mirrored = _tmpIsFlippedHorizontal;
                item.blendMode = cursor.getString(blendMode);
                item.opacity = cursor.getInt(opacity);
                item.rotation = cursor.getInt(rotation);
                item.zIndex = cursor.getInt(zIndex);
                item.filter = cursor.getString(filter);
                item.shadow = cursor.getInt(shadow);
                item.animation = cursor.getString(animation);
                item.animationTag = cursor.getString(animationTag);
                item.animationPath = cursor.getString(animationPath);
                item.maskName = cursor.getString(maskName);
                item.thumbName = cursor.getString(thumbName);
                item.borderName = cursor.getString(borderName);
                int tmpIsHidden = cursor.getInt(isHidden);
                boolean _tmpIsHidden;
                _tmpIsHidden = tmpIsHidden != 0;
                item.hidden = _tmpIsHidden;
                item.borderWidth = cursor.getInt(borderWidth);
                item.borderColor = cursor.getString(borderColor);
                item.cornerRadius = cursor.getInt(cornerRadius);
                int tmpIsShaded = cursor.getInt(isShaded);
                boolean _tmpIsShaded;
                _tmpIsShaded = tmpIsShaded != 0;
                item.shaded = _tmpIsShaded;
                item.category = cursor.getString(category);
                int tmpIsDownloaded = cursor.getInt(isDownloaded);
                boolean _tmpIsDownloaded;
                _tmpIsDownloaded = tmpIsDownloaded != 0;
                item.locked = _tmpIsDownloaded;
                item.thumbnail = cursor.getString(localPath);
                item.preview = cursor.getString(groupName);
                item.source = cursor.getString(thumbPath);
                item.extra = cursor.getString(version);
                items.add(item);
            }
            return items;
        } finally {
            // The cursor is closed even if one of the many column reads throws partway through a
            // row.
            cursor.close();
        }
    }
}
