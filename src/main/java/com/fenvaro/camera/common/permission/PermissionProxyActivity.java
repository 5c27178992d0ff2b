/*
 * Runs as a full-screen proxy screen that requests runtime permissions for whoever started it for
 * a result. onCreate reads the names from the "param_permission" extra. If every one is already
 * granted, it finishes at once and returns them all as allowed. Otherwise it asks the system with
 * request code 1. onRequestPermissionsResult then sorts the answers into allowed, denied, and
 * denied with "don't ask again", and returns each non-empty group as a string-array extra with
 * RESULT_OK.
 */
package com.fenvaro.camera.common.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenvaro.camera.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于申请权限的Activity
 */
public class PermissionProxyActivity extends Activity {

    /**
     * Permission names read from the launching intent; null until onCreate runs, or if the extra
     * was absent.
     */
    public String[] permissions;

    @Override
    public final void finish() {
        super.finish();
        // Must follow super.finish(); passing 0, 0 replaces the closing transition with no
        // animation, so the proxy disappears without a visible exit.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_proxy_layout);
        Window window = this.getWindow();
        // Together with the next three lines, this lets content draw behind a transparent status
        // bar and under the navigation bar, while the navigation bar itself is painted black.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.BLACK);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Display-cutout modes exist only from API 28, so older devices keep the default cutout
        // handling.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        permissions = getIntent().getStringArrayExtra("param_permission");
        // With no extra the activity closes without calling setResult, so the caller receives the
        // default RESULT_CANCELED and no data.
        if (permissions == null) {
            finish();
            return;
        }
        // 检查是否所有权限都已授予
        boolean allGranted = true;
        for (String permission : permissions) {
            boolean granted;
            // Any exception from the check counts as not granted, which sends the flow to the
            // request path instead of failing.
            try {
                granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                granted = false;
            }
            if (!granted) {
                allGranted = false;
                break;
            }
        }
        // An empty array skips the loop and lands here, returning an empty allowed array. Only the
        // allowed key is set on this path.
        if (allGranted) {
            Intent result = new Intent();
            result.putExtra("param_permission_allow", permissions);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> permissionAllow = new ArrayList<>();   //允许授权的权限
        List<String> permissionDeny = new ArrayList<>();    //用户拒绝的权限
        List<String> permissionDenyNotAskAgain = new ArrayList<>(); //用户拒绝且选择了不再询问的权限
        // Example: CAMERA is granted and RECORD_AUDIO is denied with "don't ask again", giving
        // allow=[CAMERA] and notAskAgain=[RECORD_AUDIO]; the deny key is then left off the result.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permissionAllow.add(permissions[i]);
            } else {
                // After a denial, a false rationale answer is taken to mean the user chose not to
                // be asked again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    permissionDenyNotAskAgain.add(permissions[i]);
                } else {
                    permissionDeny.add(permissions[i]);
                }
            }
        }
        Log.e("permissionTest", "permissionAllow.size=" + permissionAllow.size());
        Log.e("permissionTest", "permissionDeny.size=" + permissionDeny.size());
        Log.e("permissionTest", "permissionDenyNotAskAgain.size=" + permissionDenyNotAskAgain.size());
        // The three lists go back to the activity that started this one for a result.
        Intent result = new Intent();
        //允许授权的权限
        if (permissionAllow.size() > 0) {
            String[] permissionArr = permissionAllow.toArray(new String[0]);
            result.putExtra("param_permission_allow", permissionArr);
        }
        //用户拒绝且选择了不再询问的权限
        if (permissionDenyNotAskAgain.size() > 0) {
            String[] permissionArr = permissionDenyNotAskAgain.toArray(new String[0]);
            result.putExtra("param_permission_deny_not_ask_again", permissionArr);
        }
        //用户拒绝的权限
        if (permissionDeny.size() > 0) {
            String[] permissionArr = permissionDeny.toArray(new String[0]);
            result.putExtra("param_permission_deny", permissionArr);
        }
        // RESULT_OK is sent even when the request was interrupted and the system passed empty
        // arrays; the result then carries none of the three extras.
        setResult(RESULT_OK, result);
        finish();
    }
}
