package app.database.dao;

import app.db.query.t_2;
import app.database.entity.SpliceLayout;

/**
 * Deletes from StickerGroup using only the SpliceLayout's id. No other field is read.
 */
public final class StickerGroupDeleteAdapter extends d1.f_2 {
  public StickerGroupDeleteAdapter(t_2 __db) {
    super(__db);
  }

  @Override
  public final String c() {
    return "DELETE FROM `StickerGroup` WHERE `id` = ?";
  }

  @Override
  public final void e(i1.f_2 stmt, Object value) {
    stmt.w(1, ((SpliceLayout) value).id);
  }
}
