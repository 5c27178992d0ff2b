/*
 * Merges the free-background section of a downloaded config JSON into the local sticker database.
 * validate walks the "freeGroup" array and each group's "freeSticker" array and looks each id up
 * in the repository. It builds a new entity for an unknown id, or refreshes a stored one whose
 * versionCode differs, and collects them into four lists. The lists are written only after the
 * whole JSON has been walked: first group inserts, group updates and sticker updates, then sticker
 * inserts one at a time with an update fallback. getConfigHelper returns the worker itself as its
 * StickerJsonValidator.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import app.database.dao.DownloadDbManager;
import app.database.dao.StickerRepository;
import app.database.entity.MaskLayout;
import app.database.entity.VideoLayout;
import app.sticker.config.StickerJsonValidator;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.util.ArrayList;
import java.util.List;

public class FreeCollageConfigParserWorker extends DownLoadConfigFileWorker implements StickerJsonValidator {

    public FreeCollageConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Callers asking for the validator get this worker, so the validate method below is the one
     * that parses and stores.
     */
    @Override
    public final StickerJsonValidator getConfigHelper() {
        return this;
    }

    /**
     * Returns false when no repository is available, when the JSON has no "freeGroup" array, or
     * when a batched write throws. Otherwise it returns true, even if some sticker inserts were
     * dropped. Nothing is written while the JSON is being walked, so an exception during the walk
     * leaves the database as it was.
     */
    @Override
    public final boolean validate(JSONObject currentJson, Context context) {
        StickerRepository repository = DownloadDbManager.getInstance(context).getDao();
        if (repository != null) {
            JSONArray freeGroups = currentJson.getJSONArray("freeGroup");
            if (freeGroups != null) {
                // Each of groups and stickers gets an insert list for ids not yet stored and an
                // update list for stored rows whose versionCode changed. Rows whose versionCode
                // matches go into neither list.
                List<VideoLayout> inserts = new ArrayList<>();
                List<VideoLayout> updates = new ArrayList<>();
                List<MaskLayout> inserts2 = new ArrayList<>();
                List<MaskLayout> updates2 = new ArrayList<>();
                for (int i = 0, size = freeGroups.size(); i < size; i++) {
                    JSONObject group = freeGroups.getJSONObject(i);
                    if (group != null) {
                        // getInteger returns an Integer that is unboxed here, so a group without
                        // "id" throws NullPointerException instead of being skipped. The same
                        // happens with needPay and position below.
                        long groupId = group.getInteger("id");
                        String groupName = group.getString("name");
                        String versionCode = group.getString("versionCode");
                        VideoLayout groupData = repository.getFreeGroup(groupId);
                        // Example: group id 7 with versionCode "3", when not stored, becomes a new
                        // row with downloaded false and freeType 1. If it is stored with "2", it
                        // takes the update branch. If it is stored with "3", nothing is queued for
                        // the group, but its stickers are still checked.
                        if (groupData == null) {
                            boolean needPay = group.getInteger("needPay") == 1;
                            int position = group.getInteger("position");
                            String thumbPath = group.getString("thumbPath");
                            String storeImg = group.getString("storeImg");
                            String bgColor = group.getString("bgColor");
                            String enName = group.getString("enName");
                            groupData = new VideoLayout(groupId, "free_background", groupName);
                            groupData.enName = enName;
                            groupData.versionCode = versionCode;
                            groupData.needPay = needPay;
                            groupData.bgColor = bgColor;
                            groupData.thumbPath = thumbPath;
                            groupData.storeImg = storeImg;
                            groupData.downloaded = false;
                            groupData.freeType = 1;
                            groupData.position = position;
                            inserts.add(groupData);
                        } else if (!groupData.versionCode.equals(versionCode)) {
                            int position = group.getInteger("position");
                            String thumbPath = group.getString("thumbPath");
                            String storeImg = group.getString("storeImg");
                            String bgColor = group.getString("bgColor");
                            String enName = group.getString("enName");
                            groupData.enName = enName;
                            groupData.versionCode = versionCode;
                            groupData.thumbPath = thumbPath;
                            groupData.storeImg = storeImg;
                            groupData.position = position;
                            groupData.freeType = 1;
                            groupData.bgColor = bgColor;
                            updates.add(groupData);
                        }
                        // Stickers are checked whether or not their group changed. Each new
                        // sticker takes the group's JSON name as its groupName.
                        JSONArray freeStickers = group.getJSONArray("freeSticker");
                        if (freeStickers != null) {
                            for (int j = 0, size2 = freeStickers.size(); j < size2; j++) {
                                JSONObject freeSticker = freeStickers.getJSONObject(j);
                                if (freeSticker != null) {
                                    long id = freeSticker.getInteger("id");
                                    String name = freeSticker.getString("name");
                                    String versionCode2 = freeSticker.getString("versionCode");
                                    MaskLayout sticker = repository.getFreeSticker(id);
                                    if (sticker == null) {
                                        int position = freeSticker.getInteger("position");
                                        String thumbPath = freeSticker.getString("thumbPath");
                                        String downloadPath = freeSticker.getString("downloadPath");
                                        boolean needPay = freeSticker.getInteger("needPay") == 1;
                                        sticker = new MaskLayout(id, "free_background", name);
                                        sticker.versionCode = versionCode2;
                                        sticker.needPay = needPay;
                                        sticker.groupName = groupName;
                                        sticker.downloadPath = downloadPath;
                                        sticker.thumbPath = thumbPath;
                                        sticker.downloaded = false;
                                        sticker.freeType = 1;
                                        sticker.position = position;
                                        inserts2.add(sticker);
                                    } else if (!sticker.versionCode.equals(versionCode2)) {
                                        int position = freeSticker.getInteger("position");
                                        String thumbPath = freeSticker.getString("thumbPath");
                                        String downloadPath = freeSticker.getString("downloadPath");
                                        boolean needPay = freeSticker.getInteger("needPay") == 1;
                                        sticker.versionCode = versionCode2;
                                        sticker.thumbPath = thumbPath;
                                        sticker.freeType = 1;
                                        sticker.downloadPath = downloadPath;
                                        sticker.position = position;
                                        sticker.needPay = needPay;
                                        updates2.add(sticker);
                                    }
                                }
                            }
                        }
                    }
                }
                // The three batch writes share one try. If any of them throws, validate returns
                // false at once and no sticker is inserted.
                try {
                    repository.insertFreeGroups(inserts);
                    repository.updateFreeGroups(updates);
                    repository.updateFreeStickers(updates2);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // Stickers are inserted one at a time, so one failing row does not stop the
                // others.
                for (MaskLayout maskLayout : inserts2) {
                    try {
                        repository.insertFreeSticker(maskLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Insert failed: update the row if it already exists
                        long id = maskLayout.id;
                        // If no stored row is found, the sticker is silently dropped and the
                        // result is still true. An exception from this lookup or update is not
                        // caught and leaves validate.
                        MaskLayout layout = repository.getFreeSticker(id);
                        if (layout != null) repository.updateFreeSticker(maskLayout);
                    }
                }
                return true;
            }
        }
        return false;
    }

}
