/*
 * Drives the runtime permission flow for the camera app. requestWithFallback and
 * requestWithRationale first collect the permissions not yet granted; if none are missing they
 * finish at once, and otherwise they show a PermissionDialog of grouped rows whose action calls
 * startPermissionFlow. That flow subscribes to an RxPermissions request and passes each emitted
 * result to handlePermissionResult. Every successful path ends in showAdOrRun, which calls the
 * caller's callback either directly or when the ad's PromotionConfig completes; a null callback is
 * allowed and skipped. Below Android 10, granted storage access also initializes the gallery
 * repository and restores private albums.
 */
package app.permission2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.fenvaro.tucamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import promotion.PromotionConfig;
import app.camera.Permissions;
import app.permission.PermissionDialog;
import app.permission.PermissionTipDialog;
import app.permissions.Permission;
import app.permissions.RxPermissions;
import app.settings.ContextSettingsLauncher;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import permission.PermissionData;
import gallery.repository.GalleryInitializer;
import gallery.privacy.PrivateAlbumRestorer;
import util.TextMeasure;

/**
 * Permission helpers that find denied permissions, explain them in a dialog, request them through
 * RxPermissions, and then run the callback, possibly after an ad.
 */
public final class PermissionHelper {
    /**
     * PermissionRetryAction requests this as a second step on Android 10 and later.
     */
    public static final String[] MEDIA_LOCATION_PERMISSIONS = {"android.permission.ACCESS_MEDIA_LOCATION"};

    /**
     * Called once access is in place, after any ad has completed.
     */
    public interface PermissionCallback {
        void onComplete();
    }

    /**
     * The permissions array is used only to build the text of the denial dialog; a destroyed
     * activity drops the result without any UI or callback.
     */
    public static void handlePermissionResult(final Activity activity, final PermissionCallback callback, final boolean showAd, String[] permissions, Permission permission) {
        if (activity.isDestroyed()) {
            return;
        }
        // Only this branch runs the callback. The rationale branch and the denial dialog below end without
        // calling it.
        if (permission.granted) {
            // This checks the app's storage permissions rather than the requested ones, so it also
            // runs for other requests whenever storage is already granted.
            if (Build.VERSION.SDK_INT < 29 && hasAllPermissions(activity, Permissions.storagePermissions)) {
                GalleryInitializer.getInstance().init(activity.getApplication());
                PrivateAlbumRestorer.restoreAllPrivateAlbum(activity);
            }
            // onClose is empty, so the callback is reached only through onComplete.
            PromotionConfig promotionConfig = new PromotionConfig() {
                @Override
                public final void onComplete() {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public final void onClose() {
                }
            };
            showAdOrRun(activity, promotionConfig, showAd);
            return;
        }
        if (permission.shouldShowRationale) {
            // Shows a short message and stops, since the system can still ask again later.
            Toast.makeText(activity, R.string.fenvaro_msgs_cant_create_console, Toast.LENGTH_SHORT).show();
            return;
        }
        // Permanently denied: list the denied groups and point the user to the settings
        List<String> unmodifiableList = Collections.unmodifiableList(Arrays.asList(permissions));
        StringBuilder sb = new StringBuilder();
        // These flags keep location and storage to one entry each when several of their
        // permissions are listed, while camera and microphone are added every time they appear.
        // Example: [ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CAMERA] yields location,
        // separator, camera. This list also counts READ_MEDIA_AUDIO as storage.
        boolean locationAdded = false;
        boolean storageAdded = false;
        for (String name : unmodifiableList) {
            switch (name) {
                case "android.permission.ACCESS_FINE_LOCATION":
                case "android.permission.ACCESS_COARSE_LOCATION":
                    if (!locationAdded) {
                        sb.append(activity.getResources().getString(R.string.permission_location));
                        sb.append("、");
                        locationAdded = true;
                    }
                    break;
                case "android.permission.READ_EXTERNAL_STORAGE":
                case "android.permission.READ_MEDIA_AUDIO":
                case "android.permission.READ_MEDIA_IMAGES":
                case "android.permission.READ_MEDIA_VIDEO":
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                    if (!storageAdded) {
                        sb.append(activity.getResources().getString(R.string.permission_storage));
                        sb.append("、");
                        storageAdded = true;
                    }
                    break;
                case "android.permission.CAMERA":
                    sb.append(activity.getResources().getString(R.string.permission_camera));
                    sb.append("、");
                    break;
                case "android.permission.RECORD_AUDIO":
                    sb.append(activity.getResources().getString(R.string.permission_microphone));
                    sb.append("、");
                    break;
                default:
                    break;
            }
        }
        // Only the last separator is removed, which is the trailing one; when no name matched, the
        // builder stays empty and the dialog gets an empty string.
        if (sb.indexOf("、") != -1) {
            sb.deleteCharAt(sb.lastIndexOf("、"));
        }
        new PermissionTipDialog(activity, sb.toString(), new ContextSettingsLauncher(activity)).show();
    }

    @TargetApi(23)
    public static List<String> getDeniedPermissions(Context context, String[] permissions) {
        ArrayList<String> deniedList = new ArrayList<>();
        if (permissions != null && permissions.length > 0) {
            for (String str : permissions) {
                int checkSelfPermission = ContextCompat.checkSelfPermission(context, str);
                if (checkSelfPermission != 0) {
                    deniedList.add(str);
                }
            }
        }
        return deniedList;
    }

    /**
     * Unlike requestWithRationale, this finishes without initializing the gallery when nothing is
     * missing, and its dialog action makes a single request with no media-location follow-up.
     */
    public static void requestWithFallback(final Activity activity, RxPermissions rxPermissions, final PermissionCallback callback, String[] permissions, final boolean showAd) {
        List<String> deniedList = getDeniedPermissions(activity, permissions);
        if (deniedList.isEmpty()) {
            showAdOrRun(activity, new PromotionConfig() {
                @Override
                public final void onComplete() {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public final void onClose() {
                }
            }, showAd);
            return;
        }
        // Only the missing permissions go into the dialog rows and the later request; the dialog
        // also gets the application's label resource.
        PermissionDialog.create(activity, activity.getApplicationInfo().labelRes, buildPermissionItems(deniedList), new PermissionGrantAction(activity, rxPermissions, callback, deniedList, showAd)).show();
    }

    /**
     * Exceptions thrown while building or subscribing to the request are logged and swallowed, and
     * the callback then does not run.
     */
    public static void startPermissionFlow(final Activity activity, RxPermissions rxPermissions, final PermissionCallback callback, final String[] permissions, final boolean showAd) {
        try {
            Observable<Permission> observable = rxPermissions.request(permissions);
            Consumer<Permission> onResult = result -> handlePermissionResult(activity, callback, showAd, permissions, result);
            observable.subscribe(onResult);
        } catch (Exception e) {
            TextMeasure.log("f", " goWithPermission ", e);
        }
    }

    @TargetApi(23)
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            for (String str : permissions) {
                if (Build.VERSION.SDK_INT < 30 || !"android.permission.WRITE_EXTERNAL_STORAGE".equals(str)) {
                    int checkSelfPermission = ContextCompat.checkSelfPermission(context, str);
                    if (checkSelfPermission != 0) {
                        return false;
                    }
                } else {
                    Log.i("f", " android sdk R or higher version not include request WRITE_EXTERNAL_STORAGE");
                }
            }
        }
        return true;
    }

    /**
     * Maps permission names to dialog rows using the same grouping as the denial text. Unlisted
     * names, such as READ_MEDIA_AUDIO or ACCESS_MEDIA_LOCATION, produce no row, so the result can
     * be empty even when the input is not.
     */
    public static List<PermissionData> buildPermissionItems(List<String> list) {
        ArrayList<PermissionData> arrayList = new ArrayList<>();
        boolean locationAdded = false;
        boolean storageAdded = false;
        for (String str : list) {
            switch (str) {
                case "android.permission.ACCESS_FINE_LOCATION":
                case "android.permission.ACCESS_COARSE_LOCATION":
                    if (!locationAdded) {
                        arrayList.add(new PermissionData(R.mipmap.permission_location, R.string.permission_location, R.string.permission_location_description));
                        locationAdded = true;
                    }
                    break;
                case "android.permission.READ_EXTERNAL_STORAGE":
                case "android.permission.READ_MEDIA_IMAGES":
                case "android.permission.READ_MEDIA_VIDEO":
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                    if (!storageAdded) {
                        arrayList.add(new PermissionData(R.mipmap.permission_storage, R.string.permission_storage, R.string.permission_storage_description));
                        storageAdded = true;
                    }
                    break;
                case "android.permission.CAMERA":
                    arrayList.add(new PermissionData(R.mipmap.permission_camera, R.string.permission_camera, R.string.permission_camera_description));
                    break;
                case "android.permission.RECORD_AUDIO":
                    arrayList.add(new PermissionData(R.mipmap.permission_microphone, R.string.permission_microphone, R.string.permission_microphone_description));
                    break;
                default:
                    break;
            }
        }
        return arrayList;
    }

    /**
     * The config is completed here only when no ad is wanted or tryShowAd returns false; otherwise
     * its completion is left to the ad flow, so this method never calls onComplete a second time.
     */
    public static void showAdOrRun(Activity activity, PromotionConfig promotionConfig, boolean showAd) {
        if (!showAd || !AdsHelper.getInstance(activity.getApplication()).tryShowAd(activity, "", promotionConfig)) {
            promotionConfig.onComplete();
        }
    }

    /**
     * When nothing is missing below Android 10, the gallery is initialized and private albums are
     * restored without checking storage separately, because every requested permission is already
     * granted.
     */
    public static void requestWithRationale(final Activity activity, RxPermissions rxPermissions, final PermissionCallback callback, String[] permissions, final boolean showAd) {
        List<String> deniedList = getDeniedPermissions(activity, permissions);
        if (deniedList.isEmpty()) {
            if (Build.VERSION.SDK_INT < 29) {
                GalleryInitializer.getInstance().init(activity.getApplication());
                PrivateAlbumRestorer.restoreAllPrivateAlbum(activity);
            }
            showAdOrRun(activity, new PromotionConfig() {
                @Override
                public final void onComplete() {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public final void onClose() {
                }
            }, showAd);
            return;
        }
        // SdkAwarePermissionAction adds the media-location step on newer Android versions.
        PermissionDialog.create(activity, activity.getApplicationInfo().labelRes, buildPermissionItems(deniedList), new SdkAwarePermissionAction(activity, rxPermissions, callback, deniedList, showAd)).show();
    }
}
