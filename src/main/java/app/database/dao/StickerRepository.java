/*
 * Declares reads and writes for twelve stored entity kinds, each looked up by a long id. Reads
 * return the entity directly, except loadMosaicItems, whose LiveData lets a caller observe
 * FrameLayout2 rows as they change. Only GroupLayout and SpliceLayout rows can be deleted or found
 * by group name. FrameLayout2, ShapeLayout, TextLayout and StickerLayout rows have no insert, so
 * here they can only be read and updated.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import app.database.entity.BackgroundLayout;
import app.database.entity.CollageLayout;
import app.database.entity.FrameLayout2;
import app.database.entity.GroupLayout;
import app.database.entity.LogoLayout;
import app.database.entity.MaskLayout;
import app.database.entity.ShapeLayout;
import app.database.entity.SpliceLayout;
import app.database.entity.StickerLayout;
import app.database.entity.TextLayout;
import app.database.entity.VideoLayout;
import app.database.entity.WatermarkLayout;

import java.util.List;

/**
 * The shop's DAO on the "download-db" database: groups and items of each kind, read by id or
 * group name, inserted and updated. Writes run off the main thread.
 */
public interface StickerRepository {
    GroupLayout findStickerById(long id);

    /**
     * Returns a list, so one group name may match several GroupLayout rows; deleteByName takes the
     * same name.
     */
    List<GroupLayout> findGroupItems(String groupName);

    void insertGroup(GroupLayout sticker);

    void updateSticker(GroupLayout sticker);

    void updateStickerItems(List<GroupLayout> stickers);

    void deleteGroups(List<GroupLayout> stickers);

    void deleteByName(String groupName);

    SpliceLayout findSpliceById(long id);

    /**
     * Unlike findGroupItems, a group name yields a single SpliceLayout here.
     */
    SpliceLayout findSpliceLayout(String groupName);

    void insertSplices(List<SpliceLayout> groups);

    void updateSplices(List<SpliceLayout> groups);

    void updateSpliceLayout(SpliceLayout group);

    void deleteSplices(List<SpliceLayout> groups);

    VideoLayout getFreeGroup(long id);

    void insertFreeGroups(List<VideoLayout> groups);

    void updateFreeGroups(List<VideoLayout> groups);

    MaskLayout getFreeSticker(long id);

    void insertFreeSticker(MaskLayout sticker);

    void updateFreeSticker(MaskLayout sticker);

    void updateFreeStickers(List<MaskLayout> stickers);

    CollageLayout getPosterGroup(long id);

    void insertPosterGroups(List<CollageLayout> groups);

    void updatePosterGroups(List<CollageLayout> groups);

    BackgroundLayout getPosterSticker(long id);

    void insertPosterSticker(BackgroundLayout sticker);

    void updatePosterSticker(BackgroundLayout sticker);

    void updatePosterStickers(List<BackgroundLayout> stickers);

    LogoLayout findLogoById(long id);

    void insertLogos(List<LogoLayout> groups);

    void updateLogos(List<LogoLayout> groups);

    WatermarkLayout findWatermarkById(long id);

    void insertWatermark(WatermarkLayout sticker);

    void updateWatermark(WatermarkLayout sticker);

    void updateWatermarks(List<WatermarkLayout> stickers);

    FrameLayout2 getMosaicSticker(long id);

    void updateMosaicSticker(FrameLayout2 mosaic);

    /**
     * The only observable read; every other read returns its value once, at the call.
     */
    LiveData<List<FrameLayout2>> loadMosaicItems();

    ShapeLayout getFont(long id);

    void updateFont(ShapeLayout font);

    TextLayout getTextLayout(long id);

    void updateTextLayout(TextLayout background);

    /**
     * Reads a StickerLayout, the type that updateStencilLayout writes back.
     */
    StickerLayout getMosaicLayout(long id);

    void updateStencilLayout(StickerLayout stencil);
}
