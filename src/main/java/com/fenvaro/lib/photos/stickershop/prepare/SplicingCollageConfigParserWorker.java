/*
 * Reads the "splicingGroup" array of a downloaded config JSON and syncs it into the local material
 * database. Each group becomes a LogoLayout and each entry in its "splicingSticker" array becomes
 * a WatermarkLayout, both tagged "splicing_cover". validate first looks every id up in the
 * database and sorts records into insert and update lists without writing anything. It then writes
 * the group inserts, group updates and sticker updates in one batch, and finally inserts the new
 * stickers one at a time. getConfigHelper returns the instance itself, so the same object acts as
 * the worker and as its StickerJsonValidator.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;

import androidx.work.WorkerParameters;

import app.database.dao.DownloadDbManager;
import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.entity.LogoLayout;
import app.database.entity.WatermarkLayout;
import app.sticker.config.StickerJsonValidator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.util.ArrayList;

public class SplicingCollageConfigParserWorker extends DownLoadConfigFileWorker implements StickerJsonValidator {

    public SplicingCollageConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final StickerJsonValidator getConfigHelper() {
        // Returns the worker itself as its StickerJsonValidator.
        return this;
    }

    @Override
    public final boolean validate(JSONObject stickerJObj, Context context) {
        DownloadDbManager downloadDbManager = DownloadDbManager.getInstance(context);

        StickerRepository repository = downloadDbManager.getDao();
        JSONArray jsonArray = null;
        // Without a repository nothing can be looked up or written, so validate returns false
        // before reading any JSON.
        if (repository != null) {
            // A missing "splicingGroup" key leaves jsonArray null, and the method falls through to
            // return false. An empty array instead reaches the batch writes with empty lists and
            // returns true.
            jsonArray = stickerJObj.getJSONArray("splicingGroup");//文件列表json
        } else {
            return false;
        }
        // Passed as the second constructor argument of every new LogoLayout and WatermarkLayout
        // created here.
        final String header = "splicing_cover";
        if (jsonArray != null) {

            // The four lists are filled during the loop and written only after it, so every
            // findLogoById and findWatermarkById call sees the database as it was before this run.
            // An id repeated in the JSON is therefore found missing both times and queued twice.
            ArrayList<LogoLayout> insertItems = new ArrayList<>();//插入的
            ArrayList<LogoLayout> updateItems = new ArrayList<>();//更新的
            ArrayList<WatermarkLayout> insertStickers = new ArrayList<>();//插入的
            ArrayList<WatermarkLayout> updateStickers = new ArrayList<>();//更新的

            int n = jsonArray.size();
            for (int j = 0; j < n; j++)//遍历分组json
            {
                JSONObject stickerGroupObj = jsonArray.getJSONObject(j);
                if (null == stickerGroupObj) continue;
                // Keys read through getInteger are unboxed to primitives. A group lacking "id"
                // (or, when it is new, "needPay" or "position") throws out of validate, because
                // the loop runs outside any try.
                long stickerGroupId = stickerGroupObj.getInteger("id");
                String name = stickerGroupObj.getString("name");
                String versionCode = stickerGroupObj.getString("versionCode");
                // Relies on getDao returning a MaterialDaoImpl; the cast throws for any other
                // StickerRepository.
                final MaterialDaoImpl materialDao = (MaterialDaoImpl) repository;
                LogoLayout splice = materialDao.findLogoById(stickerGroupId);
                // Each group has three outcomes. If it is not stored yet, it is queued as a new
                // LogoLayout. If it is stored with a different versionCode, its existing row is
                // edited in place and queued for update. If it is stored with the same
                // versionCode, it is left alone. Its stickers below are checked in every case.
                if (splice == null) {//新增？
                    int pay = stickerGroupObj.getInteger("needPay");
                    // A needPay of 1 gives true; 0 or any other number gives false.
                    boolean pay_ = pay == 1;
                    //position

                    int position = stickerGroupObj.getInteger("position");

                    String thumbPath = stickerGroupObj.getString("thumbPath");
                    String storeImg = stickerGroupObj.getString("storeImg");
                    String bgColor = stickerGroupObj.getString("bgColor");
                    String enName = stickerGroupObj.getString("enName");

                    LogoLayout group = new LogoLayout(stickerGroupId, header, name);
                    group.enName = enName;
                    group.versionCode = versionCode;
                    group.needPay = pay_;
                    group.bgColor = bgColor;
                    group.thumbPath = thumbPath;
                    group.storeImg = storeImg;
                    // New groups start as not downloaded, with splicingType 1.
                    group.downloaded = false;
                    group.splicingType = 1;
                    group.position = position;

                    insertItems.add(group);
                } else if (!splice.versionCode.equals(versionCode)) {
                    //versionCode不一样

                    //position
                    int position = stickerGroupObj.getInteger("position");
                    String thumbPath = stickerGroupObj.getString("thumbPath");
                    String storeImg = stickerGroupObj.getString("storeImg");
                    String bgColor = stickerGroupObj.getString("bgColor");
                    String enName = stickerGroupObj.getString("enName");

                    // The update path refreshes the display fields and versionCode but leaves
                    // needPay and downloaded as they are stored.
                    splice.enName = enName;
                    splice.versionCode = versionCode;
                    splice.thumbPath = thumbPath;
                    splice.storeImg = storeImg;
                    splice.position = position;
                    splice.splicingType = 1;
                    splice.bgColor = bgColor;
                    updateItems.add(splice);
                }
                // A group without "splicingSticker" simply contributes no stickers.
                JSONArray stickersObjArray = stickerGroupObj.getJSONArray("splicingSticker");//文件列表json
                if (stickersObjArray != null) {
                    int m = stickersObjArray.size();
                    for (int i = 0; i < m; i++) {
                        JSONObject stickerObj = stickersObjArray.getJSONObject(i);
                        if (stickerObj == null) continue;

                        long stickerId = stickerObj.getInteger("id");
                        String name2 = stickerObj.getString("name");
                        String versionCode2 = stickerObj.getString("versionCode");

                        // Each sticker is matched by its own id alone, no matter which group lists
                        // it.
                        WatermarkLayout sticker = materialDao.findWatermarkById(stickerId);
                        if (sticker == null) {//无 则添加
                            //position
                            int position = stickerObj.getInteger("position");

                            String thumbPath = stickerObj.getString("thumbPath");
                            String downloadPath = stickerObj.getString("downloadPath");
                            int pay = stickerObj.getInteger("needPay");
                            boolean pay_ = pay == 1;
                            int isHot = stickerObj.getInteger("isHot");
                            int isSvg = stickerObj.getInteger("isSvg");

                            WatermarkLayout newSticker = new WatermarkLayout(stickerId, header, name2);
                            newSticker.versionCode = versionCode2;
                            newSticker.needPay = pay_;

                            // groupName is copied from the enclosing group's "name" field.
                            newSticker.groupName = name;
                            newSticker.downloadPath = downloadPath;
                            newSticker.thumbPath = thumbPath;
                            newSticker.downloaded = false;
                            newSticker.splicingType = 1;
                            newSticker.position = position;
                            // isHot becomes true for any nonzero value. isSvg becomes true only
                            // when the JSON value is 0; for example, isSvg 1 stores false. The
                            // update branch below maps both the same way.
                            newSticker.isHot = isHot != 0;
                            newSticker.isSvg = isSvg == 0;

                            insertStickers.add(newSticker);
                        } else if (!sticker.versionCode.equals(versionCode2)) {//versionCode不一样
                            //position
                            int position = stickerObj.getInteger("position");
                            int isHot = stickerObj.getInteger("isHot");
                            int isSvg = stickerObj.getInteger("isSvg");
                            String thumbPath = stickerObj.getString("thumbPath");
                            String downloadPath = stickerObj.getString("downloadPath");
                            int pay = stickerObj.getInteger("needPay");
                            boolean pay_ = pay == 1;

                            // An updated sticker keeps its stored downloaded flag and groupName;
                            // only the fields assigned below change.
                            sticker.versionCode = versionCode2;
                            sticker.thumbPath = thumbPath;
                            sticker.splicingType = 1;
                            sticker.downloadPath = downloadPath;
                            sticker.position = position;
                            sticker.needPay = pay_;
                            sticker.isHot = isHot != 0;
                            sticker.isSvg = isSvg == 0;
                            updateStickers.add(sticker);
                        }
                    }

                }


            }


            // Group inserts, group updates and sticker updates are written together. If any of
            // them throws, the method returns false at once and none of the queued new stickers is
            // inserted. Writes that completed before the throw are not rolled back here.
            try {
                final MaterialDaoImpl materialDao = (MaterialDaoImpl) repository;
                materialDao.insertLogos(insertItems);
                materialDao.updateLogos(updateItems);
                materialDao.updateWatermarks(updateStickers);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // New stickers are inserted one by one, so one failure does not stop the others. When
            // an insert throws, the id is looked up again: if a row exists, it is overwritten with
            // the parsed values; otherwise the item is dropped after its stack trace is printed.
            // The method returns true either way.
            for (WatermarkLayout criteriaItem : insertStickers) {
                try {//插入数据 出异常 说明存在重复的 则更新
                    final MaterialDaoImpl materialDao = (MaterialDaoImpl) repository;
                    materialDao.insertWatermark(criteriaItem);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    long criteriaItemID = criteriaItem.id;
                    final MaterialDaoImpl materialDao = (MaterialDaoImpl) repository;
                    WatermarkLayout tmItem = materialDao.findWatermarkById(criteriaItemID);
                    if (null != tmItem) {//数据库已有这个tmItem 更新 tmItem
                        materialDao.updateWatermark(criteriaItem);
                    }
                }
            }
            return true;
        }
        return false;
    }
}
