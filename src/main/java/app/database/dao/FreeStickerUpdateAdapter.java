package app.database.dao;

import app.database.entity.MaskLayout;
import app.db.query.t_2;

/**
 * Binds a MaskLayout into the FreeSticker update. The indices follow the ? order in c(): 15 SET
 * slots, then the WHERE id at 16.
 */
public final class FreeStickerUpdateAdapter extends d1.f_2 {
   public FreeStickerUpdateAdapter(t_2 database) {
      super(database);
   }

   @Override
   public final void e(i1.f_2 statement, Object item) {
      MaskLayout layout = (MaskLayout) item;
      // Field names differ from the column names, and only the position picks the column, so kind
      // lands in `freeType` and sortOrder in `position`.
      statement.w(1, layout.kind);
      statement.w(2, layout.sortOrder);
      // true is stored as 1, false as 0.
      statement.w(3, (long)(layout.visible ? 1 : 0));
      statement.w(4, layout.offsetX);
      statement.w(5, layout.offsetY);
      statement.w(6, (long)(layout.hot ? 1 : 0));
      // Same id as slot 16, which leaves the key unchanged.
      statement.w(7, layout.id);
      String value = layout.path;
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
      return "UPDATE OR ABORT `FreeSticker` SET `freeType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }
}
