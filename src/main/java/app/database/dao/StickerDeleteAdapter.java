package app.database.dao;

import app.db.query.t_2;
import app.database.entity.GroupLayout;

/**
 * Deletes the Sticker row whose id matches the GroupLayout's id. No other field is read.
 */
public final class StickerDeleteAdapter extends d1.f_2 {
  public StickerDeleteAdapter(t_2 __db) {
    super(__db);
  }

  @Override
  public final String c() {
    return "DELETE FROM `Sticker` WHERE `id` = ?";
  }

  @Override
  public final void e(i1.f_2 stmt, Object value) {
    stmt.w(1, ((GroupLayout) value).id);
  }
}
