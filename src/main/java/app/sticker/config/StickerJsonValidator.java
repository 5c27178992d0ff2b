/*
 * Declares one check that accepts or rejects a fastjson JSONObject, given a Context.
 */
package app.sticker.config;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public interface StickerJsonValidator {
    boolean validate(JSONObject data, Context context);
}
