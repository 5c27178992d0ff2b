package com.fenvaro.lib.photos.download.data;

import app.database.dao.StickerRepository;
import app.db.query.QueryDatabase;

public abstract class DownLoadDatabase extends QueryDatabase {

    /**
     * Subclasses supply the StickerRepository instance.
     */
    public abstract StickerRepository getDao();
}
