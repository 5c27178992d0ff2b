/*
 * Writes one entity as a 41-column row insert into the CutoutStencil table. Room compiles the SQL
 * from createQuery and reuses it, calling bind once per entity. bind walks the fields in exactly
 * the column order, so placeholder n always receives the nth listed column. Null strings become
 * SQL NULL, the seven boolean flags become 1 or 0, and every numeric field, including cutoutScale
 * and cutoutRotate, is bound as a long. The last nine columns, from id to versionCode, match the
 * trailing columns of the other inserts here.
 */
package app.database.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.StickerLayout;

public final class CutoutStencilInsertAdapter extends EntityInsertionAdapter {
   public CutoutStencilInsertAdapter(RoomDatabase database) {
      super(database);
   }

   @Override
   public final String createQuery() {
      // The placeholder count must equal the 41 listed columns. OR ABORT makes a duplicate key or
      // other constraint failure throw and undo this statement.
      return "INSERT OR ABORT INTO `CutoutStencil` (`cutoutStencilType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`cutoutGroupName`,`cutoutThumbPath`,`cutoutThumbHigh`,`cutoutCoverPath`,`cutoutBackgroundPath`,`cutoutX`,`cutoutY`,`isCutoutTransparent`,`isBackgroundColor`,`cutoutBackgroundColor`,`cutoutWidth`,`cutoutHeight`,`cutoutScale`,`cutoutFilterName`,`cutoutStrokePosition`,`cutoutCoverLocalPath`,`cutoutBackgroundLocalPath`,`cutoutCoverName`,`cutoutBackgroundName`,`cutoutThumbName`,`cutoutThumbLocalPath`,`isCutoutCenter`,`cutoutStrokeColorPosition`,`cutoutStrokeColor`,`cutoutRotate`,`isCutoutShow`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object entity) {
      StickerLayout item = (StickerLayout)entity;
      statement.bindLong(1, item.cutoutStencilType);
      statement.bindLong(2, item.position);
      // One local carries each boolean's 1 or 0 in turn. It is assigned in both branches before
      // every use, so no earlier value carries into the next column.
      long flag;
      if (item.needPay) {
         flag = 1L;
      } else {
         flag = 0L;
      }

      statement.bindLong(3, flag);
      statement.bindLong(4, item.progress);
      statement.bindLong(5, item.downloadState);
      if (item.isHot) {
         flag = 1L;
      } else {
         flag = 0L;
      }

      statement.bindLong(6, flag);
      if (item.cutoutGroupName == null) {
         statement.bindNull(7);
      } else {
         statement.bindString(7, item.cutoutGroupName);
      }

      if (item.cutoutThumbPath == null) {
         statement.bindNull(8);
      } else {
         statement.bindString(8, item.cutoutThumbPath);
      }

      if (item.cutoutThumbHigh == null) {
         statement.bindNull(9);
      } else {
         statement.bindString(9, item.cutoutThumbHigh);
      }

      if (item.cutoutCoverPath == null) {
         statement.bindNull(10);
      } else {
         statement.bindString(10, item.cutoutCoverPath);
      }

      if (item.cutoutBackgroundPath == null) {
         statement.bindNull(11);
      } else {
         statement.bindString(11, item.cutoutBackgroundPath);
      }

      // cutoutX and cutoutY fill columns 12 and 13 as integers; a position of 120, 340 stores
      // exactly those values.
      statement.bindLong(12, item.cutoutX);
      statement.bindLong(13, item.cutoutY);
      // isCutoutTransparent and isBackgroundColor are independent flags written to columns 14 and
      // 15; nothing here stops both being 1.
      if (item.isCutoutTransparent) {
         flag = 1L;
      } else {
         flag = 0L;
      }

      statement.bindLong(14, flag);
      if (item.isBackgroundColor) {
         flag = 1L;
      } else {
         flag = 0L;
      }

      statement.bindLong(15, flag);
      // cutoutBackgroundColor is kept as text, so whatever string form the entity holds is stored
      // unchanged.
      if (item.cutoutBackgroundColor == null) {
         statement.bindNull(16);
      } else {
         statement.bindString(16, item.cutoutBackgroundColor);
      }

      // cutoutWidth, cutoutHeight and cutoutScale are bound as longs into columns 17 to 19.
      statement.bindLong(17, item.cutoutWidth);
      statement.bindLong(18, item.cutoutHeight);
      statement.bindLong(19, item.cutoutScale);
      if (item.cutoutFilterName == null) {
         statement.bindNull(20);
      } else {
         statement.bindString(20, item.cutoutFilterName);
      }

      // cutoutStrokePosition is an integer in column 21, separate from the stroke color string
      // bound at 30.
      statement.bindLong(21, item.cutoutStrokePosition);
      // Columns 22 to 27 are six nullable strings, each written as NULL when its field is null.
      if (item.cutoutCoverLocalPath == null) {
         statement.bindNull(22);
      } else {
         statement.bindString(22, item.cutoutCoverLocalPath);
      }

      if (item.cutoutBackgroundLocalPath == null) {
         statement.bindNull(23);
      } else {
         statement.bindString(23, item.cutoutBackgroundLocalPath);
      }

      if (item.cutoutCoverName == null) {
         statement.bindNull(24);
      } else {
         statement.bindString(24, item.cutoutCoverName);
      }

      if (item.cutoutBackgroundName == null) {
         statement.bindNull(25);
      } else {
         statement.bindString(25, item.cutoutBackgroundName);
      }

      if (item.cutoutThumbName == null) {
         statement.bindNull(26);
      } else {
         statement.bindString(26, item.cutoutThumbName);
      }

      if (item.cutoutThumbLocalPath == null) {
         statement.bindNull(27);
      } else {
         statement.bindString(27, item.cutoutThumbLocalPath);
      }

      if (item.isCutoutCenter) {
         flag = 1L;
      } else {
         flag = 0L;
      }

      statement.bindLong(28, flag);
      // cutoutStrokeColorPosition (29) and cutoutStrokeColor (30) are stored side by side, one as
      // a number and one as text.
      statement.bindLong(29, item.cutoutStrokeColorPosition);
      if (item.cutoutStrokeColor == null) {
         statement.bindNull(30);
      } else {
         statement.bindString(30, item.cutoutStrokeColor);
      }

      // cutoutRotate goes into column 31 as a whole number, so a value of 90 is stored as 90.
      statement.bindLong(31, item.cutoutRotate);
      if (item.isCutoutShow) {
         flag = 1L;
      } else {
         flag = 0L;
      }

      // Column 32 takes isCutoutShow; id at 33 begins the nine columns shared with the other
      // inserts.
      statement.bindLong(32, flag);
      statement.bindLong(33, item.id);
      if (item.fileName == null) {
         statement.bindNull(34);
      } else {
         statement.bindString(34, item.fileName);
      }

      if (item.downloadPath == null) {
         statement.bindNull(35);
      } else {
         statement.bindString(35, item.downloadPath);
      }

      if (item.downloaded) {
         flag = 1L;
      } else {
         flag = 0L;
      }

      statement.bindLong(36, flag);
      if (item.localPath == null) {
         statement.bindNull(37);
      } else {
         statement.bindString(37, item.localPath);
      }

      if (item.groupName == null) {
         statement.bindNull(38);
      } else {
         statement.bindString(38, item.groupName);
      }

      if (item.downloadType == null) {
         statement.bindNull(39);
      } else {
         statement.bindString(39, item.downloadType);
      }

      if (item.thumbPath == null) {
         statement.bindNull(40);
      } else {
         statement.bindString(40, item.thumbPath);
      }

      if (item.versionCode == null) {
         statement.bindNull(41);
      } else {
         statement.bindString(41, item.versionCode);
      }

   }
}
