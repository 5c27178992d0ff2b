/*
 * Reusable DELETE of the Sticker rows whose groupName equals the value bound to its one
 * placeholder.
 */
package app.database.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class StickerDeleteByGroupQuery extends SharedSQLiteStatement {
   public StickerDeleteByGroupQuery(RoomDatabase database) {
      super(database);
   }

   @Override
   public final String createQuery() {
      return "DELETE FROM Sticker WHERE groupName = ?";
   }
}
