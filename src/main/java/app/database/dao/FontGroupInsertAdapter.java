package app.database.dao;

import app.db.query.t_2;
import app.database.entity.EmptyLayout;
import app.database.entity.LayoutItem;

/**
 * Inserts into FontGroup. A constraint violation aborts this statement.
 */
public final class FontGroupInsertAdapter extends d1.g_2 {
  public FontGroupInsertAdapter(t_2 __db) {
    super(__db);
  }

  @Override
  public final String c() {
    return "INSERT OR ABORT INTO `FontGroup` (`storeImg`,`needPay`,`fontType`,`position`,`bgColor`,`enName`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void e(i1.f_2 stmt, Object value) {
    // The value must be an EmptyLayout, or this cast throws ClassCastException.
    LayoutItem entity = (EmptyLayout) value;
    // The first six columns are always bound as null or 0 for this entity
    stmt.P(1);
    stmt.w(2, 0);
    stmt.w(3, 0);
    stmt.w(4, 0);
    stmt.P(5);
    stmt.P(6);
    // Only id and indexes 8 to 15 come from the entity. Their order must track the column list in
    // c().
    stmt.w(7, entity.id);
    if (entity.path == null) {
      stmt.P(8);
    } else {
      stmt.j(8, entity.path);
    }
    if (entity.category == null) {
      stmt.P(9);
    } else {
      stmt.j(9, entity.category);
    }
    // locked is stored as 1 or 0.
    stmt.w(10, entity.locked ? 1 : 0);
    if (entity.thumbnail == null) {
      stmt.P(11);
    } else {
      stmt.j(11, entity.thumbnail);
    }
    if (entity.preview == null) {
      stmt.P(12);
    } else {
      stmt.j(12, entity.preview);
    }
    if (entity.name == null) {
      stmt.P(13);
    } else {
      stmt.j(13, entity.name);
    }
    if (entity.source == null) {
      stmt.P(14);
    } else {
      stmt.j(14, entity.source);
    }
    if (entity.extra == null) {
      stmt.P(15);
    } else {
      stmt.j(15, entity.extra);
    }
  }
}
