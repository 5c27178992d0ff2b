package app.database.dao;

import app.database.entity.VideoLayout;
import app.db.query.t_2;

/**
 * Binds a VideoLayout into the FreeGroup update in c(). Each index must match the position of its
 * ? there, so reordering either side silently writes fields into the wrong columns.
 */
public final class FreeGroupUpdateAdapter extends d1.f_2 {
   public FreeGroupUpdateAdapter(t_2 database) {
      super(database);
   }

   @Override
   public final void e(i1.f_2 statement, Object item) {
      // Any other item type fails here with ClassCastException.
      VideoLayout layout = (VideoLayout) item;
      String value = layout.videoUrl;
      if (value == null) {
         statement.P(1);
      } else {
         statement.j(1, value);
      }

      // Booleans are stored as integers, 1 for true and 0 for false.
      statement.w(2, (long)(layout.selected ? 1 : 0));
      statement.w(3, layout.width);
      statement.w(4, layout.height);
      value = layout.tag;
      if (value == null) {
         statement.P(5);
      } else {
         statement.j(5, value);
      }

      value = layout.label;
      if (value == null) {
         statement.P(6);
      } else {
         statement.j(6, value);
      }

      // Slot 7 sets `id` to the same value the WHERE clause matches at 16, so the key never
      // changes.
      statement.w(7, layout.id);
      value = layout.path;
      if (value == null) {
         statement.P(8);
      } else {
         statement.j(8, value);
      }

      value = layout.category;
      if (value == null) {
         statement.P(9);
      } else {
         statement.j(9, value);
      }

      statement.w(10, (long)(layout.locked ? 1 : 0));
      value = layout.thumbnail;
      if (value == null) {
         statement.P(11);
      } else {
         statement.j(11, value);
      }

      value = layout.preview;
      if (value == null) {
         statement.P(12);
      } else {
         statement.j(12, value);
      }

      value = layout.name;
      if (value == null) {
         statement.P(13);
      } else {
         statement.j(13, value);
      }

      value = layout.source;
      if (value == null) {
         statement.P(14);
      } else {
         statement.j(14, value);
      }

      value = layout.extra;
      if (value == null) {
         statement.P(15);
      } else {
         statement.j(15, value);
      }

      // WHERE `id` = ?
      statement.w(16, layout.id);
   }

   @Override
   public final String c() {
      // With OR ABORT, a constraint violation backs out this statement's changes. An id with no
      // row updates nothing.
      return "UPDATE OR ABORT `FreeGroup` SET `storeImg` = ?,`needPay` = ?,`freeType` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }
}
