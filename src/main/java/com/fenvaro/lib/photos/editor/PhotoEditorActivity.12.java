/*
 * Holds the editor screen's state and two background tasks that load saved export settings before
 * the editor is set up. Each task reads preferences in doInBackground into the shared public
 * fields (saveImageSize, saveQuality, saveFormat, maxSize and others). Its onPostExecute then runs
 * on the UI thread, hides the loading animation unless the default editor is in use, and calls
 * configureEditorMode. The fields must therefore be set, and mode already chosen, before a task
 * runs.
 */
package com.fenvaro.lib.photos.editor;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import app.editor.contract.EditorHelper;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemSelectListener;
import app.editor.contract.OnFilterListener;
import app.editor.contract.OnPosterListener;
import app.editor.EditHistory;
import app.editor.item.StickerLayer;
import panel.CollageBackgroundListener;
import panel.StickerPanel;
import toolbar.ToolbarListener;
import app.editor.contract.EditorUtils;
import app.util2.ShopUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoEditorActivity extends AppCompatActivity implements EditorView2, StickerPanel.StickerListener, CollageBackgroundListener,
        View.OnClickListener, View.OnLayoutChangeListener, OnPosterListener, ItemSelectListener,
        OnFilterListener, ToolbarListener, Toolbar.OnMenuItemClickListener {


    /**
     * Source images for the session; ExportTask reads index 0 in Single mode, so the list must not
     * be empty there.
     */
    public ArrayList<Uri> imageUris;
    //设置当前模式，默认是无图的模式
    public EditorMode mode = EditorMode.None;
    public EditorHelper editorHelper;
    public String editSavePath;
    public SharedPreferences preferences;
    public LottieAnimationView loadingAnimation;
    public FrameLayout freeFragmentLayout;

    /**
     * Upper edit size used as the fallback for maxSize and passed to EditorUtils.countImageSize.
     */
    public int maxEditSize;

    public boolean cuttingSpecifyWidth = false;
    //图片的宽和高
    public int imgWidth = 0;
    public int imgHeight = 0;
    /**
     * 根据可用内存、设备等级以及图片尺寸计算出来的可支持的最大编辑尺寸
     */
    public int maxSize = 1080;
    public boolean autoScale = true;
    public int asyncTaskCount = 0;
    /**
     * Result of EditorUtils.countImageSize, set only by ExportTask in Single mode.
     */
    public int computeImageSize;

    public FrameLayout bottomContainer4;
    public EditText editText;
    public ImageAction imageAction;
    public StickerLayer addTextSticker;

    public boolean useDefaultEditor = false;
    public boolean isInitBackground = false;
    public int saveImageSize = 1920;
    public String saveFormat = "JPEG";
    public int saveQuality = 100;
    /**
     * Device tier read by ExportTask: 1 and 2 get special sizing, 0 switches the Single-mode
     * save-size key, and any other value falls back to maxEditSize.
     */
    public int activityLevel = 3;
    public EditHistory editHistory;


    /**
     * Lighter loader that refreshes only saveImageSize, with a 1080 default for Splicing and 1920
     * otherwise, before configuring the editor.
     */
    public final class ImageSizeTask extends AsyncTask<String, Void, String> {
        @Override
        public final String doInBackground(String... params) {
            //初始化分辨率
            if (mode == EditorMode.Splicing) {
                saveImageSize = preferences.getInt("save_image_size", 1080);
            } else {
                saveImageSize = preferences.getInt("save_image_size", 1920);
            }
            return null;
        }

        @Override
        public final void onPostExecute(String s) {
            super.onPostExecute(s);
            // The loading animation is left showing when the default editor is in use.
            if (!useDefaultEditor) {
                loadingAnimation.setVisibility(View.GONE);
            }
            configureEditorMode(PhotoEditorActivity.this);
        }
    }

    /**
     * Full loader: decides useDefaultEditor, derives maxSize from free memory, tier and image
     * size, and reads save path, size, quality and format. If preferences is null, no field
     * changes, but onPostExecute still configures the editor.
     */
    public final class ExportTask extends AsyncTask<String, Void, String> {
        @Override
        public final String doInBackground(String... params) {
            if (null != preferences) {
                isInitBackground = preferences.getBoolean("prefs_background_loaded_key", false);
                useDefaultEditor = PhotoEditorLauncher.mDefaultEditor;

                if (useDefaultEditor) {
                    // With several images outside Single or Poster mode, only the launcher's
                    // static flag is cleared; useDefaultEditor keeps its true value for this run.
                    if (mode != EditorMode.Single && mode != EditorMode.Poster
                            && imageUris.size() > 1) {
                        PhotoEditorLauncher.mDefaultEditor = false;
                    }
                }

                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // Free memory in MiB, not total memory; the thresholds below (200, 500, 1000)
                // compare against this.
                int totalMem = (int) (memoryInfo.availMem / 1024F / 1024F);

                //根据可用内存、设备等级和图片尺寸计算最大编辑尺寸
                int size = maxEditSize;
                int width = imgWidth;
                int height = imgHeight;
                int level = activityLevel;
                // Uses imgWidth and imgHeight as they stand now; in Single mode readImageSize runs
                // only later, so its result reaches computeImageSize but not maxSize.
                if (width > 0 && height > 0) {
                    int max = Math.max(width, height);
                    // Any image under 720 on its longer side gets 720, whatever the memory or
                    // tier.
                    if (max < 720) {
                        size = 720;
                    } else {
                        int largeSize = 1440;
                        // Example: a 1000x800 image with 300 MiB free gives 1440 at tier 1, 1000
                        // at tier 2 and maxEditSize at other tiers. With under 200 MiB free, size
                        // stays maxEditSize.
                        if (max < 1440) {
                            if (level != 2) {
                                if (level == 1) {
                                    max = 1440;
                                } else {
                                    max = size;
                                }
                            }
                            if (totalMem >= 200) {
                                size = max;
                            }
                        } else if (max >= 1440) {
                            if (level != 2) {
                                if (level == 1) {
                                    float scaled = size * 1.5F;
                                    if (1440 < scaled) {
                                        largeSize = (int) scaled;
                                    }
                                } else {
                                    largeSize = (int) (size * 1.5F);
                                }
                            }
                            if (totalMem >= 500) {
                                size = largeSize;
                            }
                            if (Build.VERSION.SDK_INT < 26 && totalMem < 1000) {
                                size = (int) (size * 0.6F);
                            }
                        } else {
                            if (level != 2) {
                                if (level == 1) {
                                    max = 1440;
                                } else {
                                    max = size;
                                }
                            }
                            if (totalMem >= 200) {
                                size = max;
                            }
                        }
                    }
                } else {
                    // Unknown dimensions (either side zero or less) fall back to 1080.
                    size = 1080;
                }
                maxSize = size;
                //初始化保存路径
                editSavePath = preferences.getString("save_path", editSavePath);
                if (mode == EditorMode.Splicing) {//拼接图的默认分辨率为1080
                    saveImageSize = preferences.getInt("save_image_size", 1080);
                } else if (mode == EditorMode.Single) {
                    //清空抠图临时目录中的文件
                    String savePath = ShopUtils.getStoragePath(PhotoEditorActivity.this, Environment.DIRECTORY_PICTURES);
                    // Files left in the cutout folder from earlier sessions are deleted before
                    // editing starts; failed deletes are ignored.
                    File pngPath = new File(savePath + "/editorCutout");
                    if (pngPath.exists()) {
                        File[] files = pngPath.listFiles();
                        if (null != files && files.length > 0) {
                            for (File f : files) {
                                if (null != f && f.exists()) {
                                    f.delete();
                                }
                            }
                        }
                    }
                    readImageSize(PhotoEditorActivity.this, PhotoEditorActivity.this, imageUris.get(0));
                    // Tier 0 reads the shared save_image_size key with a 1080 default; other tiers
                    // read a separate Single-mode key with a 1920 default.
                    if (activityLevel == 0) {
                        saveImageSize = preferences.getInt("save_image_size", 1080);
                    } else {
                        saveImageSize = preferences.getInt("save_single_image_size", 1920);
                    }
                    computeImageSize = EditorUtils.countImageSize(imgWidth, imgHeight, activityLevel, cuttingSpecifyWidth, autoScale, maxEditSize);
                } else {//其他模式的默认分辨率为1920
                    saveImageSize = preferences.getInt("save_image_size", 1920);

                }
                //初始化照片质量
                saveQuality = preferences.getInt("save_image_quality", 100);
                //初始化保存的文件类型
                saveFormat = preferences.getString("save_image_format", "JPEG");

            }
            return null;
        }

        /**
         * Same completion as ImageSizeTask: hide the loader unless the default editor is used,
         * then configure the editor mode.
         */
        @Override
        public final void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!useDefaultEditor) {
                loadingAnimation.setVisibility(View.GONE);
            }
            configureEditorMode(PhotoEditorActivity.this);
        }
    }
}
