/*
 * Reusable DELETE of the Sticker row whose id equals the value bound to its single placeholder; an
 * absent id deletes nothing.
 */
package app.database.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class StickerDeleteByIdQuery extends SharedSQLiteStatement {
   public StickerDeleteByIdQuery(RoomDatabase database) {
      super(database);
   }

   @Override
   public final String createQuery() {
      return "DELETE FROM Sticker WHERE id = ?";
   }
}
