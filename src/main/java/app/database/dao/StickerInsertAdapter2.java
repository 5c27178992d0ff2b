package app.database.dao;

import app.database.entity.GroupLayout;
import app.db.query.t_2;

/**
 * Binds a GroupLayout into the Sticker insert. The 14 slots follow the column order of c(), and
 * there is no WHERE key because this is an insert.
 */
public final class StickerInsertAdapter2 extends d1.g_2 {
   public StickerInsertAdapter2(t_2 database) {
      super(database);
   }

   @Override
   public final void e(i1.f_2 statement, Object item) {
      GroupLayout layout = (GroupLayout) item;
      statement.w(1, layout.kind);
      statement.w(2, layout.startTime);
      statement.w(3, layout.endTime);
      statement.w(4, layout.duration);
      // looping goes into `isSvg` as 1 or 0.
      statement.w(5, (long)(layout.looping ? 1 : 0));
      // If this id clashes with a unique key, OR REPLACE deletes the old row before inserting.
      statement.w(6, layout.id);
      String value = layout.path;
      if (value == null) {
         statement.P(7);
      } else {
         statement.j(7, value);
      }

      value = layout.category;
      if (value == null) {
         statement.P(8);
      } else {
         statement.j(8, value);
      }

      statement.w(9, (long)(layout.locked ? 1 : 0));
      value = layout.thumbnail;
      if (value == null) {
         statement.P(10);
      } else {
         statement.j(10, value);
      }

      value = layout.preview;
      if (value == null) {
         statement.P(11);
      } else {
         statement.j(11, value);
      }

      value = layout.name;
      if (value == null) {
         statement.P(12);
      } else {
         statement.j(12, value);
      }

      value = layout.source;
      if (value == null) {
         statement.P(13);
      } else {
         statement.j(13, value);
      }

      value = layout.extra;
      if (value == null) {
         statement.P(14);
      } else {
         statement.j(14, value);
      }

   }

   @Override
   public final String c() {
      // OR REPLACE removes any conflicting row instead of failing, so saving the same item twice
      // leaves one row.
      return "INSERT OR REPLACE INTO `Sticker` (`type`,`position`,`lastClickTime`,`clickCount`,`isSvg`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   }
}
