/*
 * Syncs only the group level of the "stickerGroup" array in a downloaded config JSON into the
 * local database, as SpliceLayout rows tagged "sticker" that also carry the displayImg, modelImg
 * and stickerSize fields. validate compares every group id with its stored row to queue inserts,
 * updates and deletions without writing. It then applies them in one batch and, for each deleted
 * group, also calls deleteByName with that group's stored fileName. Nested sticker arrays are not
 * read. getConfigHelper returns the worker itself as its StickerJsonValidator.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.WorkerParameters;

import app.database.dao.DownloadDbManager;
import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.entity.SpliceLayout;
import app.sticker.config.StickerJsonValidator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.util.ArrayList;

public class StickerGroupConfigFileParserWork extends DownLoadConfigFileWorker implements StickerJsonValidator {

    public StickerGroupConfigFileParserWork(Context context, WorkerParameters workerParams) {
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
        // A null repository returns false before any JSON is read. A missing "stickerGroup" key
        // also gives false, while an empty array writes empty lists and gives true.
        if (repository != null) {
            jsonArray = stickerJObj.getJSONArray("stickerGroup");//文件列表json
        } else {
            return false;
        }

        if (jsonArray != null) {

            // These lists are filled before any write, so each findSpliceById sees the database as
            // it was before this run.
            ArrayList<SpliceLayout> insertSplicings = new ArrayList<>();
            ArrayList<SpliceLayout> updateSplicings = new ArrayList<>();
            ArrayList<SpliceLayout> deleteSplicings = new ArrayList<>();


            int n = jsonArray.size();
            for (int j = 0; j < n; j++)//遍历分组json
            {
                JSONObject stickerGroupObj = jsonArray.getJSONObject(j);
                if (null == stickerGroupObj) continue;
                long stickerGroupId = stickerGroupObj.getLong("id");
                final MaterialDaoImpl materialDao = (MaterialDaoImpl) repository;
                SpliceLayout splice = materialDao.findSpliceById(stickerGroupId);
                String name = stickerGroupObj.getString("name");
                String versionCode = stickerGroupObj.getString("versionCode");
                boolean isDeleted = stickerGroupObj.getBoolean("isDeleted");
                // A deleted group is queued only if a row for it exists; unknown ids marked
                // deleted are ignored.
                if (isDeleted) {
                    //删除
                    if (splice != null) {
                        deleteSplicings.add(splice);
                    }
                } else {
                    if (splice == null) {//新增？
                        int pay = stickerGroupObj.getInteger("needPay");
                        boolean pay_ = pay == 1;
                        //position
                        long position = stickerGroupObj.getLong("position");
                        String thumbPath = stickerGroupObj.getString("thumbPath");
                        String storeImg = stickerGroupObj.getString("storeImg");
                        String bgColor = stickerGroupObj.getString("bgColor");
                        String enName = stickerGroupObj.getString("enName");
                        int shopPosition = stickerGroupObj.getInteger("shopPosition");
                        String displayImg = stickerGroupObj.getString("displayImg");
                        String modelImg = stickerGroupObj.getString("modelImg");
                        // stickerSize is unboxed from an Integer, so every new group must carry
                        // it, as it must carry needPay and shopPosition.
                        int stickerSize = stickerGroupObj.getInteger("stickerSize");
                        splice = new SpliceLayout(stickerGroupId, "sticker", name);
                        splice.enName = enName;
                        splice.versionCode = versionCode;
                        splice.needPay = pay_;
                        splice.bgColor = bgColor;
                        splice.thumbPath = thumbPath;
                        splice.storeImg = storeImg;
                        splice.downloaded = false;
                        splice.type = 1;
                        splice.position = position;
                        splice.shopPosition = shopPosition;
                        splice.displayImg = displayImg;
                        splice.modelImg = modelImg;
                        splice.stickerSize = stickerSize;
                        insertSplicings.add(splice);
                    } else if (!TextUtils.equals(splice.versionCode, versionCode)) {
                        //versionCode不一样

                        String storeImg = stickerGroupObj.getString("storeImg");
                        // Reached only when versionCode changed; TextUtils.equals treats two nulls
                        // as equal.
                        String bgColor = stickerGroupObj.getString("bgColor");
                        String enName = stickerGroupObj.getString("enName");
                        String displayImg = stickerGroupObj.getString("displayImg");
                        String modelImg = stickerGroupObj.getString("modelImg");
                        int stickerSize = stickerGroupObj.getInteger("stickerSize");
                        int shopPosition = stickerGroupObj.getInteger("shopPosition");
                        //position
                        long position = stickerGroupObj.getInteger("position");
                        // A missing "isLocal" reads as false. Local groups get type 0 and keep the
                        // stored thumbPath. Remote groups get type 1 and the new thumbPath, and
                        // they lose their downloaded flag if that path changed, e.g. from "a.png"
                        // to "b.png".
                        boolean spliceEnabled = stickerGroupObj.getBooleanValue("isLocal");
                        if (!spliceEnabled) {
                            String thumbPath = stickerGroupObj.getString("thumbPath");
                            if (splice.downloaded && !splice.thumbPath.equals(thumbPath)) {
                                splice.downloaded = false;
                            }
                            splice.thumbPath = thumbPath;
                            splice.type = 1;
                        } else {
                            splice.type = 0;
                        }
                        // On update, fileName is replaced by "name"; this field is the value later
                        // passed to deleteByName.
                        splice.fileName = name;
                        splice.enName = enName;
                        splice.versionCode = versionCode;
                        splice.storeImg = storeImg;
                        splice.position = position;
                        splice.shopPosition = shopPosition;
                        splice.bgColor = bgColor;
                        splice.spliceEnabled = spliceEnabled;
                        splice.displayImg = displayImg;
                        splice.modelImg = modelImg;
                        splice.stickerSize = stickerSize;
                        updateSplicings.add(splice);
                    }
                }


            }

            // Inserts, updates and deletes run in that order. deleteByName runs for each deleted
            // group after deleteSplices, using the fileName held on its stored row. Any exception
            // returns false without a trace and leaves earlier writes in place.
            try {
                final MaterialDaoImpl materialDao2 = (MaterialDaoImpl) repository;
                materialDao2.insertSplices(insertSplicings);
                materialDao2.updateSplices(updateSplicings);
                final MaterialDaoImpl materialDao3 = (MaterialDaoImpl) repository;
                materialDao3.deleteSplices(deleteSplicings);
                for (SpliceLayout deleteSplicing : deleteSplicings) {
                    materialDao3.deleteByName(deleteSplicing.fileName);
                }
            } catch (Exception e) {
                return false;
            }
            // Reached when all writes succeed, including the case of an empty group array.
            return true;
        }
        return false;
    }
}
