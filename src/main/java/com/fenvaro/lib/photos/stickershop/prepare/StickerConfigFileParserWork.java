/*
 * Syncs the "stickerGroup" array of a downloaded config JSON into the local material database.
 * Each group is stored as a SpliceLayout and each entry of its "sticker" array as a GroupLayout,
 * both tagged "sticker". validate walks the JSON once, comparing every id with its stored row to
 * queue inserts, updates and deletions, and it removes the local files of deleted, downloaded
 * stickers as it goes. After the loop it writes group inserts, group updates, group deletions,
 * sticker updates and sticker deletions in one batch, then inserts new stickers individually.
 * getConfigHelper returns the worker itself as its StickerJsonValidator.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.WorkerParameters;

import app.database.dao.DownloadDbManager;
import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.entity.GroupLayout;
import app.database.entity.SpliceLayout;
import app.sticker.config.StickerJsonValidator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.io.File;
import java.util.ArrayList;

public class StickerConfigFileParserWork extends DownLoadConfigFileWorker implements StickerJsonValidator {

    public StickerConfigFileParserWork(Context context, WorkerParameters workerParams) {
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
        // With no repository there can be no lookups or writes, so validate fails before touching
        // the JSON. A missing "stickerGroup" key also ends in false, while an empty array returns
        // true after writing empty lists.
        if (repository != null) {
            jsonArray = stickerJObj.getJSONArray("stickerGroup");//文件列表json
        } else {
            return false;
        }

        if (jsonArray != null) {

            // All six lists are filled before any write, so lookups inside the loop see the
            // database as it was before this run.
            ArrayList<SpliceLayout> insertSplicings = new ArrayList<>();
            ArrayList<SpliceLayout> updateSplicings = new ArrayList<>();
            ArrayList<SpliceLayout> deleteSplicings = new ArrayList<>();
            ArrayList<GroupLayout> insertGroups = new ArrayList<>();
            ArrayList<GroupLayout> updateGroups = new ArrayList<>();
            ArrayList<GroupLayout> deleteGroups = new ArrayList<>();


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
                // isDeleted is unboxed from a Boolean, so every group object must carry it.
                boolean isDeleted = stickerGroupObj.getBoolean("isDeleted");
                // A deleted group is queued only when a row for it exists; an unknown id marked
                // deleted is ignored. In that case splice keeps pointing at the stored row (or
                // null) for the sticker loop.
                if (isDeleted) {
                    //删除
                    if (splice != null) {
                        deleteSplicings.add(splice);
                    }
                } else {
                    // splice is reassigned to the new object here, so the sticker loop below sees
                    // the freshly built group rather than null.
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
                        insertSplicings.add(splice);
                    } else if (!TextUtils.equals(splice.versionCode, versionCode)) {
                        //versionCode不一样

                        String storeImg = stickerGroupObj.getString("storeImg");
                        // Reached only when the stored and incoming versionCode differ.
                        // TextUtils.equals treats two nulls as equal, so a null counts as a change
                        // only when it is on one side.
                        String bgColor = stickerGroupObj.getString("bgColor");
                        String enName = stickerGroupObj.getString("enName");
                        int shopPosition = stickerGroupObj.getInteger("shopPosition");
                        //position
                        long position = stickerGroupObj.getInteger("position");
                        // getBooleanValue yields false when "isLocal" is absent, so such groups
                        // take the remote branch. A local group gets type 0 and keeps its stored
                        // thumbPath; a remote one gets type 1 and the new thumbPath.
                        boolean spliceEnabled = stickerGroupObj.getBooleanValue("isLocal");
                        if (!spliceEnabled) {
                            String thumbPath = stickerGroupObj.getString("thumbPath");
                            // A downloaded group whose thumbnail path changes is marked not
                            // downloaded. For example, stored "a.png" with downloaded true and
                            // incoming "b.png" leaves downloaded false, while an unchanged path
                            // keeps the flag.
                            if (splice.downloaded && !splice.thumbPath.equals(thumbPath)) {
                                splice.downloaded = false;
                            }
                            splice.thumbPath = thumbPath;
                            splice.type = 1;
                        } else {
                            splice.type = 0;
                        }
                        // The stored fileName is replaced by the group's "name" on every update.
                        splice.fileName = name;
                        splice.enName = enName;
                        splice.versionCode = versionCode;
                        splice.storeImg = storeImg;
                        splice.position = position;
                        splice.shopPosition = shopPosition;
                        splice.bgColor = bgColor;
                        splice.spliceEnabled = spliceEnabled;

                        updateSplicings.add(splice);
                    }
                }
                // 分组被删除时 其中的贴纸也照常处理
                JSONArray stickersObjArray = stickerGroupObj.getJSONArray("sticker");//文件列表json
                if (stickersObjArray != null) {
                    int m = stickersObjArray.size();
                    for (int i = 0; i < m; i++) {
                        JSONObject stickerObj = stickersObjArray.getJSONObject(i);
                        if (stickerObj == null) continue;

                        // getLongValue returns 0 when "id" is missing, so such a sticker is looked
                        // up under id 0.
                        long stickerId = stickerObj.getLongValue("id");
                        String name2 = stickerObj.getString("name");
                        String versionCode2 = stickerObj.getString("versionCode");

                        GroupLayout sticker = materialDao.findStickerById(stickerId);
                        boolean isDel = stickerObj.getBoolean("isDeleted");
                        if (isDel) {
                            if (sticker != null) {
                                deleteGroups.add(sticker);
                                // A deleted sticker that was downloaded has its local file removed
                                // right here, during parsing and before the database delete below.
                                // The file is therefore gone even if the later batch write fails
                                // and validate returns false.
                                if (sticker.downloaded && sticker.localPath != null) {
                                    File file = new File(sticker.localPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                        } else {
                            // New stickers start as not downloaded, with type 1, and take
                            // groupName from the enclosing group's "name".
                            if (sticker == null) {//无 则添加
                                //position
                                long position = stickerObj.getLong("position");
                                String thumbPath = stickerObj.getString("thumbPath");
                                String downloadPath = stickerObj.getString("downloadPath");
                                boolean isSvg = stickerObj.getBoolean("isSvg");


                                GroupLayout newSticker = new GroupLayout(stickerId, "sticker", name2);
                                newSticker.versionCode = versionCode2;

                                newSticker.groupName = name;
                                newSticker.downloadPath = downloadPath;
                                newSticker.thumbPath = thumbPath;
                                newSticker.downloaded = false;
                                newSticker.type = 1;
                                newSticker.isSvg = isSvg;
                                newSticker.position = position;

                                insertGroups.add(newSticker);
                            } else if (!TextUtils.equals(sticker.versionCode, versionCode2)) {
                                //position
                                long position = stickerObj.getLong("position");
                                boolean isSvg = stickerObj.getBoolean("isSvg");

                                // Here splice is the group row as this iteration left it: the new
                                // object for an inserted group, the edited row for an updated one,
                                // the stored row otherwise, or null when a deleted group had no
                                // row. Remote groups (spliceEnabled false) pass their new
                                // thumbPath and downloadPath to the sticker; local groups keep the
                                // stored paths.
                                if (splice != null && !splice.spliceEnabled) {
                                    String thumbPath = stickerObj.getString("thumbPath");
                                    String downloadPath = stickerObj.getString("downloadPath");
                                    sticker.thumbPath = thumbPath;
                                    sticker.downloadPath = downloadPath;
                                }
                                // A group that is not downloaded, including one just reset above
                                // by a thumbnail change, forces the sticker's downloaded flag to
                                // false. A downloaded group leaves the sticker's flag as stored.
                                if (splice != null && !splice.downloaded) {
                                    sticker.downloaded = false;
                                }
                                sticker.isSvg = isSvg;
                                sticker.groupName = name;
                                sticker.versionCode = versionCode2;
                                sticker.position = position;
                                updateGroups.add(sticker);
                            }
                        }
                    }

                }


            }

            // Batch order is group inserts, group updates, group deletes, sticker updates, then
            // sticker deletes. Any exception returns false without printing a trace, and new
            // stickers are then not inserted. Writes finished before the throw stay in place.
            try {
                final MaterialDaoImpl materialDao2 = (MaterialDaoImpl) repository;
                materialDao2.insertSplices(insertSplicings);
                materialDao2.updateSplices(updateSplicings);
                final MaterialDaoImpl materialDao3 = (MaterialDaoImpl) repository;
                materialDao3.deleteSplices(deleteSplicings);
                materialDao3.updateStickerItems(updateGroups);
                materialDao3.deleteGroups(deleteGroups);
            } catch (Exception e) {
                return false;
            }
            // New stickers are inserted after the deletions, one at a time. When an insert throws,
            // an existing row with the same id is overwritten with the parsed values; otherwise
            // the item is dropped. The method still returns true.
            for (GroupLayout criteriaItem : insertGroups) {
                try {//插入数据 出异常 说明存在重复的 则更新
                    final MaterialDaoImpl materialDao2 = (MaterialDaoImpl) repository;
                    materialDao2.insertGroup(criteriaItem);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    long criteriaItemID = criteriaItem.id;
                    final MaterialDaoImpl materialDao2 = (MaterialDaoImpl) repository;
                    GroupLayout tmItem = materialDao2.findStickerById(criteriaItemID);
                    if (null != tmItem) {//数据库已有这个tmItem 更新 tmItem
                        materialDao2.updateSticker(criteriaItem);
                    }
                }
            }
            return true;
        }
        return false;
    }
}
