package app.database.dao;

import app.database.entity.BackgroundLayout;
import app.db.query.t_2;

/**
 * Binds a BackgroundLayout into the PosterSticker update. The 15 SET slots follow the ? order of
 * c(), then the WHERE id sits at 16.
 */
public final class PosterStickerUpdateAdapter extends d1.f_2 {
   public PosterStickerUpdateAdapter(t_2 database) {
      super(database);
   }

   @Override
   public final void e(i1.f_2 statement, Object item) {
      // Throws ClassCastException for any other item type.
      BackgroundLayout layout = (BackgroundLayout) item;
      statement.w(1, layout.kind);
      statement.w(2, layout.sortOrder);
      // visible and hot are stored as 1/0 integers.
      statement.w(3, (long)(layout.visible ? 1 : 0));
      statement.w(4, layout.offsetX);
      statement.w(5, layout.offsetY);
      statement.w(6, (long)(layout.hot ? 1 : 0));
      // Equal to the WHERE value at 16, so `id` is rewritten with itself.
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
      // If no row has a matching id, no row changes and nothing is inserted.
      return "UPDATE OR ABORT `PosterSticker` SET `posterType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }
}
