/*
 * Merges the poster section of a downloaded config JSON into the local sticker database. validate
 * walks "posterGroup" and each group's "posterSticker" array and looks each id up through the
 * repository. It creates entities for unknown ids, or refreshes stored ones whose versionCode
 * differs, and collects them into insert and update lists for groups and for stickers. Writing
 * starts only after the walk: the batched group inserts, group updates and sticker updates first,
 * then each new sticker on its own with an update fallback. getConfigHelper returns the worker
 * itself as its StickerJsonValidator.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import app.database.dao.DownloadDbManager;
import app.database.dao.StickerRepository;
import app.database.entity.BackgroundLayout;
import app.database.entity.CollageLayout;
import app.sticker.config.StickerJsonValidator;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.util.ArrayList;
import java.util.List;

public class PosterCollageConfigParserWorker extends DownLoadConfigFileWorker implements StickerJsonValidator {

    public PosterCollageConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Callers asking for the validator get this worker, so the validate method below does the
     * work.
     */
    @Override
    public final StickerJsonValidator getConfigHelper() {
        return this;
    }

    /**
     * Returns false without a repository, without a "posterGroup" array, or when a batched write
     * throws; otherwise it returns true. Because nothing is written during the walk, an exception
     * thrown while reading the JSON leaves the database unchanged.
     */
    @Override
    public final boolean validate(JSONObject currentJson, Context context) {
        StickerRepository repository = DownloadDbManager.getInstance(context).getDao();
        if (repository != null) {
            JSONArray freeGroups = currentJson.getJSONArray("posterGroup");
            if (freeGroups != null) {
                List<CollageLayout> inserts = new ArrayList<>();
                List<CollageLayout> updates = new ArrayList<>();
                List<BackgroundLayout> inserts2 = new ArrayList<>();
                List<BackgroundLayout> updates2 = new ArrayList<>();
                for (int i = 0, size = freeGroups.size(); i < size; i++) {
                    JSONObject group = freeGroups.getJSONObject(i);
                    if (group != null) {
                        // The id is an unboxed Integer, so a group missing "id", "needPay" or
                        // "position" throws NullPointerException instead of being skipped.
                        long groupId = group.getInteger("id");
                        String groupName = group.getString("name");
                        String versionCode = group.getString("versionCode");
                        CollageLayout groupData = repository.getPosterGroup(groupId);
                        // Example: unknown group id 4 becomes a "poster_cover" CollageLayout with
                        // downloaded false and posterType 1. If it is stored with a different
                        // versionCode, it is updated. If it is stored with the same one, it is
                        // left alone, but its stickers are still checked.
                        if (groupData == null) {
                            boolean needPay = group.getInteger("needPay") == 1;
                            int position = group.getInteger("position");
                            String thumbPath = group.getString("thumbPath");
                            String storeImg = group.getString("storeImg");
                            String bgColor = group.getString("bgColor");
                            String enName = group.getString("enName");
                            groupData = new CollageLayout(groupId, "poster_cover", groupName);
                            groupData.enName = enName;
                            groupData.versionCode = versionCode;
                            groupData.needPay = needPay;
                            groupData.bgColor = bgColor;
                            groupData.thumbPath = thumbPath;
                            groupData.storeImg = storeImg;
                            groupData.downloaded = false;
                            groupData.posterType = 1;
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
                            groupData.posterType = 1;
                            groupData.bgColor = bgColor;
                            updates.add(groupData);
                        }
                        // Each new sticker takes the group's JSON name as its groupName, whether
                        // or not the group itself changed.
                        JSONArray freeStickers = group.getJSONArray("posterSticker");
                        if (freeStickers != null) {
                            for (int j = 0, size2 = freeStickers.size(); j < size2; j++) {
                                JSONObject freeSticker = freeStickers.getJSONObject(j);
                                if (freeSticker != null) {
                                    long id = freeSticker.getInteger("id");
                                    String name = freeSticker.getString("name");
                                    String versionCode2 = freeSticker.getString("versionCode");
                                    BackgroundLayout sticker = repository.getPosterSticker(id);
                                    if (sticker == null) {
                                        int position = freeSticker.getInteger("position");
                                        String thumbPath = freeSticker.getString("thumbPath");
                                        String downloadPath = freeSticker.getString("downloadPath");
                                        boolean needPay = freeSticker.getInteger("needPay") == 1;
                                        int isHot = freeSticker.getInteger("isHot");
                                        sticker = new BackgroundLayout(id, "poster_cover", name);
                                        sticker.versionCode = versionCode2;
                                        sticker.needPay = needPay;
                                        sticker.groupName = groupName;
                                        sticker.downloadPath = downloadPath;
                                        sticker.thumbPath = thumbPath;
                                        sticker.downloaded = false;
                                        sticker.posterType = 1;
                                        sticker.position = position;
                                        // Any non-zero "isHot" counts as hot. For example, 2 gives
                                        // true here but false in the mosaic worker, which checks
                                        // for exactly 1.
                                        sticker.isHot = isHot != 0;
                                        inserts2.add(sticker);
                                    } else if (!sticker.versionCode.equals(versionCode2)) {
                                        int position = freeSticker.getInteger("position");
                                        int isHot = freeSticker.getInteger("isHot");
                                        String thumbPath = freeSticker.getString("thumbPath");
                                        String downloadPath = freeSticker.getString("downloadPath");
                                        boolean needPay = freeSticker.getInteger("needPay") == 1;
                                        sticker.versionCode = versionCode2;
                                        sticker.thumbPath = thumbPath;
                                        sticker.posterType = 1;
                                        sticker.downloadPath = downloadPath;
                                        sticker.position = position;
                                        sticker.needPay = needPay;
                                        sticker.isHot = isHot != 0;
                                        updates2.add(sticker);
                                    }
                                }
                            }
                        }
                    }
                }
                // If any of the three batch writes throws, validate returns false at once and no
                // poster sticker is inserted.
                try {
                    repository.insertPosterGroups(inserts);
                    repository.updatePosterGroups(updates);
                    repository.updatePosterStickers(updates2);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // Inserting stickers one by one means a failing row does not block the others.
                for (BackgroundLayout maskLayout : inserts2) {
                    try {
                        repository.insertPosterSticker(maskLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Insert failed: update the row if it already exists
                        long id = maskLayout.id;
                        // If no stored row is found, the sticker is dropped and validate still
                        // returns true. An exception from this lookup or update is not caught and
                        // leaves validate.
                        BackgroundLayout layout = repository.getPosterSticker(id);
                        if (layout != null) repository.updatePosterSticker(maskLayout);
                    }
                }
                return true;
            }
        }
        return false;
    }

}
