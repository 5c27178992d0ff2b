package com.fenvaro.lib.photos.editor.data;

import androidx.room.RoomDatabase;

import app.cache.EditorDao;

/**
 * The editor's Room database "photo-editor-db", version 3: tables Background and BackgroundGroup.
 * Room.databaseBuilder instantiates EditorDatabase_Impl.
 */
public abstract class EditorDatabase extends RoomDatabase {
    public abstract EditorDao editorDao();
}
