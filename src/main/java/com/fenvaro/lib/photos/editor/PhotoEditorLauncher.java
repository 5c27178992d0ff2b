/*
 * Starts the photo editor activity with its options passed as intent extras. Callers fill a
 * Builder, whose build copies its fields into a LaunchRequest. start then writes each field under
 * its extra key and launches the activity, with or without a result code. open is a shortcut that
 * wraps a list of photos and a mode into this chain.
 */
package com.fenvaro.lib.photos.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public final class PhotoEditorLauncher {
    public static Context appContext = null;
    public static String defaultStyle = "default";
    public static boolean defaultEnabled = true;

    /**
     * Holds one launch's options; its field defaults matter only where Builder.build leaves a
     * field alone, since build sets most fields explicitly.
     */
    public static final class LaunchRequest {
        public final Activity activity;
        public ArrayList<Uri> imageUris;
        public Fragment fragment;
        /**
         * A negative value starts the activity without waiting for a result; 0 or more goes
         * through startActivityForResult.
         */
        public int requestCode = -1;
        public String savePath;
        public String editorType;
        public boolean containEraser = false;
        /**
         * Through Builder this becomes null unless editorStyle was set, since build copies the
         * builder's field, which has no default.
         */
        public String editorStyle = "default";
        public boolean showStyle = false;
        public String functionType;
        public String intentUri;
        public String downloadTipTitle;
        public String downloadTipContent;
        public boolean removePromotion = false;
        public String intentFrom;
        public String jumpAppTipTitle;
        public int jumpAppIcon = -1;
        public String intentAction;
        public boolean loadAds = true;
        public boolean keepExif = false;
        public boolean privateDirectory = false;
        public int selectPosition;
        public String selectPath;
        public String stickerGroupName;
        public boolean showSetting = true;
        public boolean transparentBackground = true;
        public boolean followSystem = false;
        public String imageFormat;
        public boolean immersiveStatusBar = false;
        public boolean goBeauty = false;
        public boolean isDomestic = false;
        public int categoryFunctionType = -1;
        public boolean useCutoutLib = false;
        public boolean isNewMultiple = false;

        public LaunchRequest(Activity activity) {
            // build overwrites these two values with the builder's own defaults, which are the
            // same strings.
            this.functionType = "photoEditor";
            this.intentUri = "collage.photocollage.editor.collagemaker";
            this.activity = activity;
        }

        public final void start() {
            // An empty list launches nothing and reports nothing; a null list would throw, though
            // a Builder always supplies a list.
            if (imageUris.size() == 0) return;

            Intent intent = new Intent();
            // By class name, so the launcher builds while the editor activity is out of the build.
            intent.setClassName(activity, "com.fenvaro.lib.photos.editor.PhotoEditorActivity");
            intent.putParcelableArrayListExtra("extra-image-uris", imageUris);
            intent.putExtra("key-contain-eraser", containEraser);
            intent.putExtra("key-save-path", savePath);
            intent.putExtra("key_editor_type", editorType);
            intent.putExtra("key_editor_style", editorStyle);
            intent.putExtra("key_is_show_style", showStyle);
            intent.putExtra("key_function_type", functionType);
            intent.putExtra("key_intent_uri", intentUri);
            intent.putExtra("key_download_tip_title", downloadTipTitle);
            intent.putExtra("key_down_load_tip_content", downloadTipContent);
            intent.putExtra("key_remove_promotion", removePromotion);
            intent.putExtra("key_intent_from", intentFrom);
            intent.putExtra("key_jump_app_tip_title", jumpAppTipTitle);
            intent.putExtra("key_jump_app_icon", jumpAppIcon);
            intent.putExtra("key_intent_action", intentAction);
            intent.putExtra("key_load_ads", loadAds);
            intent.putExtra("key_keep_exif", keepExif);
            intent.putExtra("key_private_directory", privateDirectory);
            intent.putExtra("key_select_position", selectPosition);
            intent.putExtra("key_select_path", selectPath);
            intent.putExtra("key_keep_exif", keepExif);
            intent.putExtra("key_private_directory", privateDirectory);
            intent.putExtra("key_sticker_group_name", stickerGroupName);
            intent.putExtra("key_show_setting", showSetting);
            intent.putExtra("isTransparentBackground", transparentBackground);
            intent.putExtra("key_follow_system", followSystem);
            intent.putExtra("key_image_format", imageFormat);
            intent.putExtra("isImmersiveStatusBar", immersiveStatusBar);
            intent.putExtra("key_go_beauty", goBeauty);
            intent.putExtra("key_is_domestic", isDomestic);
            intent.putExtra("keyCategoryFunctionType", categoryFunctionType);
            intent.putExtra("key_use_cutout_lib_cutout", useCutoutLib);
            intent.putExtra("key_is_new_multiple", isNewMultiple);
            // With a request code set, a fragment, if present, receives the result instead of the
            // activity, but build always leaves fragment null. The third argument is an options
            // Bundle, here none.
            if (requestCode < 0) {
                activity.startActivity(intent);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, null);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    public static final class Builder {
        public final Activity activity;
        public int requestCode = -1;
        public ArrayList<Uri> imageUris;
        /**
         * A single-photo shortcut that build adds only when imageUris is still empty.
         */
        public Uri imageUri;
        public String savePath;
        public String editorType;
        /**
         * Differs from LaunchRequest's false default; build copies this value, so requests made
         * through a Builder include the eraser unless it is turned off.
         */
        public boolean containEraser = true;
        public String editorStyle;
        public boolean showStyle = false;
        public String functionType = "photoEditor";
        public String intentUri = "collage.photocollage.editor.collagemaker";
        public String downloadTipTitle;
        public String downloadTipContent;
        public String intentFrom;
        public String jumpAppTipTitle;
        public int jumpAppIcon = -1;
        public String intentAction;
        /**
         * build copies this, so a request from a Builder carries -1 instead of LaunchRequest's
         * default of 0.
         */
        public int selectPosition = -1;
        public String selectPath;
        public String stickerGroupName;
        public boolean showSetting = true;
        public boolean transparentBackground = true;
        public boolean followSystem = false;
        public String imageFormat;
        public boolean immersiveStatusBar = false;
        public boolean goBeauty = false;
        public boolean isDomestic = false;
        public int categoryFunctionType = -1;
        public boolean useCutoutLib = false;
        public boolean isNewMultiple = false;

        public Builder(Activity activity) {
            this.activity = activity;
            imageUris = new ArrayList<>();
        }

        /**
         * Copies each builder field onto a new request, but fragment, removePromotion, loadAds,
         * keepExif and privateDirectory get fixed values that the builder cannot change.
         */
        public final LaunchRequest build() {
            LaunchRequest builder = new LaunchRequest(activity);
            builder.requestCode = requestCode;
            // With imageUri set and an empty list, the list becomes [imageUri]; if the list
            // already has entries, imageUri is ignored. This changes the builder's own list, which
            // the request then shares.
            if (imageUri != null && imageUris.size() == 0) {
                imageUris.add(imageUri);
            }
            builder.imageUris = imageUris;
            builder.fragment = null;
            builder.containEraser = containEraser;
            builder.savePath = savePath;
            builder.editorType = editorType;
            builder.editorStyle = editorStyle;
            builder.showStyle = showStyle;
            builder.functionType = functionType;
            builder.intentUri = intentUri;
            builder.intentFrom = intentFrom;
            builder.downloadTipTitle = downloadTipTitle;
            builder.downloadTipContent = downloadTipContent;
            builder.removePromotion = false;
            builder.jumpAppTipTitle = jumpAppTipTitle;
            builder.jumpAppIcon = jumpAppIcon;
            builder.intentAction = intentAction;
            builder.loadAds = true;
            builder.keepExif = false;
            builder.privateDirectory = false;
            builder.selectPosition = selectPosition;
            builder.selectPath = selectPath;
            builder.stickerGroupName = stickerGroupName;
            builder.showSetting = showSetting;
            builder.transparentBackground = transparentBackground;
            builder.followSystem = followSystem;
            builder.imageFormat = imageFormat;
            builder.immersiveStatusBar = immersiveStatusBar;
            builder.goBeauty = goBeauty;
            builder.isDomestic = isDomestic;
            builder.categoryFunctionType = categoryFunctionType;
            builder.useCutoutLib = useCutoutLib;
            builder.isNewMultiple = isNewMultiple;
            return builder;
        }
    }

    /**
     * Opens the editor on the picked photos (uris) in the given mode ("single", "collage", ...),
     * its result going to requestCode; newMultiple marks the multi-photo editor that the home's
     * tiles open.
     */
    public static void open(Activity activity, ArrayList<?> photos, String editorType, int requestCode,
                            boolean newMultiple) {
        Builder builder = new Builder(activity);
        for (Object photo : photos) {
            // Uri elements are kept; anything else goes through String.valueOf and Uri.parse, so a
            // path string "/sdcard/a.jpg" becomes a Uri with no scheme and a null element becomes
            // the Uri "null".
            builder.imageUris.add(photo instanceof Uri ? (Uri) photo : Uri.parse(String.valueOf(photo)));
        }
        builder.editorType = editorType;
        builder.requestCode = requestCode;
        builder.isNewMultiple = newMultiple;
        // With no photos, start returns without launching anything.
        builder.build().start();
    }
}
