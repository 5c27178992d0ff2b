package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.u_2;

import com.google.android.play.core.assetpacks.u0_2;

import app.db.query.SqlQuery;

import app.database.entity.StickerLayout;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Maps every row to a StickerLayout, with cutoutStencilType going into kind. Twenty-six extra
 * columns are read on top of the shared set, and an empty result gives an empty list, not null.
 */
public final class CutoutStencilItemsQuery implements Callable {
    public final SqlQuery query;
    public final MaterialDaoImpl database;

    public CutoutStencilItemsQuery(MaterialDaoImpl materialdaoimpl, SqlQuery sqlquery) {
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
        Cursor cursor = u_2.u(database.database, query, false);
        try {
            // There are forty-one positions, each resolved once before the loop rather than per
            // row. A new column needs both a lookup here and a read in the loop.
            int type = u0_2.g(cursor, "cutoutStencilType");
            int order = u0_2.g(cursor, "position");
            int isNeedPay = u0_2.g(cursor, "needPay");
            int isSelected = u0_2.g(cursor, "progress");
            int state = u0_2.g(cursor, "downloadState");
            int isNew = u0_2.g(cursor, "isHot");
            int text = u0_2.g(cursor, "cutoutGroupName");
            // Fields are filled from these columns by this code, whatever the names suggest.
            // cutoutThumbPath fills fontName, cutoutCoverPath fills stickerPath, and cutoutX and
            // cutoutY fill stickerWidth and stickerHeight.
            int fontName = u0_2.g(cursor, "cutoutThumbPath");
            int stickerName = u0_2.g(cursor, "cutoutThumbHigh");
            int stickerPath = u0_2.g(cursor, "cutoutCoverPath");
            int stickerTag = u0_2.g(cursor, "cutoutBackgroundPath");
            int stickerWidth = u0_2.g(cursor, "cutoutX");
            int stickerHeight = u0_2.g(cursor, "cutoutY");
            // Four integer columns become booleans, with nonzero meaning true: isCutoutTransparent
            // goes to flipped, isBackgroundColor to mirrored, isCutoutCenter to hidden, and
            // isCutoutShow to shaded.
            int isFlippedVertical = u0_2.g(cursor, "isCutoutTransparent");
            int isFlippedHorizontal = u0_2.g(cursor, "isBackgroundColor");
            int blendMode = u0_2.g(cursor, "cutoutBackgroundColor");
            // cutoutWidth is read into opacity and cutoutHeight into rotation. cutoutScale goes to
            // zIndex and cutoutRotate to cornerRadius, all as integers.
            int opacity = u0_2.g(cursor, "cutoutWidth");
            int rotation = u0_2.g(cursor, "cutoutHeight");
            int zIndex = u0_2.g(cursor, "cutoutScale");
            int filter = u0_2.g(cursor, "cutoutFilterName");
            // cutoutStrokePosition is read as an integer into shadow. cutoutStrokeColor and
            // cutoutBackgroundColor are read as strings into borderColor and blendMode.
            int shadow = u0_2.g(cursor, "cutoutStrokePosition");
            int animation = u0_2.g(cursor, "cutoutCoverLocalPath");
            int animationTag = u0_2.g(cursor, "cutoutBackgroundLocalPath");
            int animationPath = u0_2.g(cursor, "cutoutCoverName");
            int maskName = u0_2.g(cursor, "cutoutBackgroundName");
            int thumbName = u0_2.g(cursor, "cutoutThumbName");
            int borderName = u0_2.g(cursor, "cutoutThumbLocalPath");
            int isHidden = u0_2.g(cursor, "isCutoutCenter");
            int borderWidth = u0_2.g(cursor, "cutoutStrokeColorPosition");
            int borderColor = u0_2.g(cursor, "cutoutStrokeColor");
            int cornerRadius = u0_2.g(cursor, "cutoutRotate");
            int isShaded = u0_2.g(cursor, "isCutoutShow");
            int id = u0_2.g(cursor, "id");
            int name = u0_2.g(cursor, "fileName");
            int category = u0_2.g(cursor, "downloadPath");
            int isDownloaded = u0_2.g(cursor, "downloaded");
            int localPath = u0_2.g(cursor, "localPath");
            int groupName = u0_2.g(cursor, "groupName");
            int downloadType = u0_2.g(cursor, "downloadType");
            int thumbPath = u0_2.g(cursor, "thumbPath");
            int version = u0_2.g(cursor, "versionCode");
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
