/*
 * Hosts a sticker-shop detail screen. onCreate reads the launch extras, derives a collage group
 * name and a light or dark style, tints the layout and system bars, then attaches a
 * ShopDetailFragment that gets the same settings as arguments. The service provider's handle is
 * fetched last and kept in selectionCallback. onActivityResult ties these together: when a result
 * matches the stored request code, it either returns the fragment's tag to the editor that opened
 * this screen or starts the photo editor with the picked image URIs.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.stickershop.R;

import app.action.ActionLauncher;
import app.service.ServiceHandle;
import app.service.ServiceProvider;
import app.sticker.ShopDetailFragment;
import app.util.ArrayUtils;
import app.util2.ShopUtils;

import java.util.ArrayList;
import java.util.Objects;

public class ShopDetailActivity extends AppCompatActivity implements View.OnClickListener {
    public FrameLayout detailFrame;
    public LinearLayout detailLayout;
    public ShopDetailFragment shopFragment;
    public String groupName;
    /**
     * 0 selects the white palette and light bars with dark icons, 1 the default dark palette;
     * applyWindowStyle reads it, so it must be settled before that call.
     */
    public int backgroundType = 0;
    public String editorType = "free";
    public String styleType = "default";
    public String fileName;
    public int imageSize = 0;
    public int selectPosition = 0;
    /**
     * Stays -1 unless the intent supplies a code; onActivityResult only acts on results carrying
     * this exact code.
     */
    public int requestCode = -1;
    public boolean immersiveStatusBar = false;
    public boolean isFromEditor = false;
    /**
     * Stays null when ArrayUtils returns no service provider, and then onActivityResult ignores
     * every result.
     */
    public ServiceHandle selectionCallback;


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three gates must all pass: an OK result with data, a non-null callback with a matching
        // request code, and an attached fragment; any other result is dropped without feedback.
        if (resultCode == RESULT_OK && data != null) {
            if (selectionCallback != null && requestCode == this.requestCode) {
                if (shopFragment != null) {
                    // When opened from the editor, the fragment's tag goes back under
                    // key_local_path and this screen closes instead of launching a new editor.
                    if (isFromEditor) {
                        Intent intent = new Intent();
                        intent.putExtra("key_local_path", shopFragment.tag);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        int selectPosition = this.selectPosition;
                        String editorType = this.editorType;
                        String localPath = shopFragment.tag;
                        // the callback is expected to be an ActionLauncher
                        Objects.requireNonNull((ActionLauncher) selectionCallback);
                        // Starts empty, so the editor is still launched when the result has no
                        // key-select-uris extra or that extra is null.
                        ArrayList<Uri> uris = new ArrayList<>();
                        if (data.hasExtra("key-select-uris")) {
                            ArrayList<Uri> selectedUris = data.getParcelableArrayListExtra("key-select-uris");
                            if (selectedUris != null) {
                                uris.addAll(selectedUris);
                            }
                        }
                        // Fixed editor settings are request code 17, immersive bars on and the
                        // style picker hidden; the selected position and the fragment's tag carry
                        // the user's choice into the editor.
                        PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(this);
                        builder.imageUris = uris;
                        builder.editorType = editorType;
                        builder.editorStyle = PhotoEditorLauncher.defaultStyle;
                        builder.requestCode = 17;
                        builder.immersiveStatusBar = true;
                        builder.showStyle = false;
                        builder.selectPosition = selectPosition;
                        builder.selectPath = localPath;
                        builder.functionType = "photoEditor";
                        builder.isNewMultiple = true;
                        builder.build().start();
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sticker_activity_shop_detail);

        Intent intent = getIntent();
        intent.getStringExtra("shop_image_path");
        editorType = intent.getStringExtra("shop_editor_type");
        styleType = intent.getStringExtra("shop_style_type");

        // imageSize defaults to 2, so a poster launch without this extra gets the group name
        // posterCollage2.
        imageSize = intent.getIntExtra("shop_image_size", 2);
        selectPosition = intent.getIntExtra("shop_select_position", 0);
        fileName = intent.getStringExtra("shop_file_name");
        requestCode = intent.getIntExtra("shop_request_code", -1);
        immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
        isFromEditor = intent.getBooleanExtra("key_is_from_editor", isFromEditor);

        // The group name is the editor type's collage prefix plus the image size, e.g. splicing
        // with size 4 gives splicingCollage4; any other editor type gets an empty name.
        if ("poster".equals(editorType)) {
            groupName = "posterCollage" + imageSize;
        } else if ("splicing".equals(editorType)) {
            groupName = "splicingCollage" + imageSize;
        } else {
            groupName = "";
        }

        // Outside the editor, the shared ShopUtils.label replaces the style from the intent, and
        // backgroundType follows it: white gives 0, default gives 1.
        if (!isFromEditor) {
            styleType = ShopUtils.label;
            if ("white".equals(styleType)) {
                backgroundType = 0;
            } else if ("default".equals(styleType)) {
                backgroundType = 1;
            }
        }
        detailFrame = findViewById(R.id.shop_detail_frame_layout);
        detailLayout = findViewById(R.id.ll_shop_detail);

        // Only default and white are styled; any other or null style leaves the layout background
        // and window untouched and keeps the current backgroundType. In immersive mode ShopUtils
        // makes the bars transparent; otherwise the layout fits system windows and
        // applyWindowStyle colours the bars.
        if ("default".equals(styleType)) {
            backgroundType = 1;
            detailLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_default_bg_color));
            if (immersiveStatusBar) {
                ShopUtils.setTransparentBars(this, R.color.sticker_shop_detail_default_bg_color);
            } else {
                detailLayout.setFitsSystemWindows(true);
                applyWindowStyle();
            }
        } else if ("white".equals(styleType)) {
            backgroundType = 0;
            detailLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_detail_white_bg_color));
            if (immersiveStatusBar) {
                ShopUtils.setTransparentBars(this, R.color.sticker_shop_detail_white_bg_color);
            } else {
                detailLayout.setFitsSystemWindows(true);
                applyWindowStyle();
            }
        }

        // The fragment receives every setting as an argument, including the possibly overridden
        // style and the derived group name, so it works from the same values as this activity.
        FragmentManager fm = getSupportFragmentManager();
        ShopDetailFragment detailFragment = new ShopDetailFragment();
        Bundle args = new Bundle();
        args.putInt("key-background-type", backgroundType);
        args.putString("groupName", groupName);
        args.putString("shop_style_type", styleType);
        args.putInt("shop_select_position", selectPosition);
        args.putString("shop_editor_type", editorType);
        args.putInt("shop_request_code", requestCode);
        args.putInt("shop_image_size", imageSize);
        args.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        args.putString("shop_file_name", fileName);
        args.putBoolean("key_is_from_editor", isFromEditor);
        detailFragment.setArguments(args);
        // After recreation the fragment manager has already restored the fragment in the frame, so
        // that one is reused and the new instance is not added; adding it as well would stack a
        // second copy.
        if (bundle != null && fm.findFragmentById(R.id.shop_detail_frame_layout) instanceof ShopDetailFragment) {
            shopFragment = (ShopDetailFragment) fm.findFragmentById(R.id.shop_detail_frame_layout);
        } else {
            shopFragment = detailFragment;
            fm.beginTransaction().add(R.id.shop_detail_frame_layout, detailFragment).commit();
        }
        // A null provider leaves selectionCallback null.
        ServiceProvider provider = ArrayUtils.getServiceProvider();
        if (provider != null) {
            selectionCallback = provider.getHandle();
        }
    }


    /**
     * Sets up the window so content draws under the status and navigation bars, using
     * backgroundType to choose icon contrast and bar colours.
     */
    public final void applyWindowStyle() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int mBuildVersion = Build.VERSION.SDK_INT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = getWindow().getDecorView();
        int uiFlag = decorView.getSystemUiVisibility();
        // Light bar flags make the system draw dark icons over the white palette; the
        // navigation-bar flag exists only from API 26, hence the version check.
        if (backgroundType == 0) {
            uiFlag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (mBuildVersion >= 26)
                uiFlag |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        // These layout flags let content extend under both bars; the fitsSystemWindows call made
        // before this method pads the layout back clear of them.
        uiFlag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiFlag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiFlag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiFlag);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int navigationColor = backgroundType == 0 ? R.color.sticker_navigation_bar_color_white : R.color.sticker_navigation_bar_color_black;
        window.setNavigationBarColor(ContextCompat.getColor(this, navigationColor));
        window.setStatusBarColor(ContextCompat.getColor(this, backgroundType == 0 ? R.color.sticker_status_bar_color_white : R.color.sticker_status_bar_color_black));
        // From API 28, short-edges mode lets the window also extend into a display cutout along
        // the short edges.
        if (mBuildVersion >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
