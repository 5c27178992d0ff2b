package app.database.dao;

import app.database.entity.PhotoLayout;
import app.db.query.t_2;

/**
 * Binds a PhotoLayout into the CutoutStencilGroup update. Slot n fills the nth ? in c(): photoUrl
 * goes to `storeImg` and width to `cutoutStencilType`, then the shared file columns run from 8 to
 * 15.
 */
public final class CutoutStencilGroupUpdateAdapter extends d1.f_2 {
   public CutoutStencilGroupUpdateAdapter(t_2 database) {
      super(database);
   }

   @Override
   public final void e(i1.f_2 statement, Object item) {
      // A non-PhotoLayout item throws ClassCastException.
      PhotoLayout layout = (PhotoLayout) item;
      String value = layout.photoUrl;
      if (value == null) {
         statement.P(1);
      } else {
         statement.j(1, value);
      }

      // selected is stored as 1 for true, 0 for false.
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

      // Same id that the WHERE at 16 matches, so this never changes the key.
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
      // If no row has that id, nothing is updated.
      return "UPDATE OR ABORT `CutoutStencilGroup` SET `storeImg` = ?,`needPay` = ?,`cutoutStencilType` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }
}
