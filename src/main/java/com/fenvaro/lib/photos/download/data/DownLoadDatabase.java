/*
 * Abstract Room database that exposes one DAO, a StickerRepository, through getDao.
 */
package com.fenvaro.lib.photos.download.data;

import androidx.room.RoomDatabase;

import app.database.dao.StickerRepository;

public abstract class DownLoadDatabase extends RoomDatabase {

    public abstract StickerRepository getDao();
}
