package com.fenvaro.lib.photos.editor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;

import app.brush.Label;
import app.editor.listeners.EditorStyleListener;
import app.editor.listeners.NavigationBarInsetsListener;
import app.editor.listeners.SaveFormatListener;
import app.editor.listeners.SaveQualityListener;
import app.editor.listeners.SaveSizeListener;
import editor.adapter.SettingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's save settings, opened from its toolbar with request code 6. Each choice is stored at
 * once under the preference key the editor reads when it prepares a save ("save_image_size" or, for
 * a single image, "save_single_image_size"; "save_image_format", "save_image_quality", "save_path",
 * "key_editor_style"), and the result hands the choices back with "isChange" telling whether any
 * was made.
 */
public class EditorSettingActivity extends AppCompatActivity implements View.OnClickListener {

    public SharedPreferences preferences;
    /** Set by any choice; the editor takes the returned values only when it is set. */
    public boolean settingsChanged = false;
    public String savePath;
    public String saveFormat = "JPEG";
    public int saveQuality = 100;
    public int saveSize = 1920;
    public String editorStyle = "default";
    /** The confirmed style's row, which a cancelled style change returns to. */
    public int stylePosition = 0;
    public boolean singleImage = false;
    public boolean showStyle = false;
    public boolean followSystem = false;
    public boolean transparentBackground = false;
    public int deviceLevel = 3;
    public String themeMode = "default";

    public final List<Label> sizeItems = new ArrayList<>();
    public final List<Label> formatItems = new ArrayList<>();
    public final List<Label> qualityItems = new ArrayList<>();
    public final List<Label> styleItems = new ArrayList<>();
    public SettingAdapter sizeAdapter;
    public SettingAdapter formatAdapter;
    public SettingAdapter qualityAdapter;
    public SettingAdapter styleAdapter;

    public View rootView;
    public AppCompatImageView backButton;
    public TextView pathView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_setting);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent = getIntent();
        savePath = intent.getStringExtra("save_path");
        String format = intent.getStringExtra("save_image_format");
        if (!TextUtils.isEmpty(format)) {
            saveFormat = format;
        }
        saveSize = intent.getIntExtra("save_image_size", 1920);
        saveQuality = intent.getIntExtra("save_image_quality", 100);
        String style = intent.getStringExtra("key_style_type");
        if (!TextUtils.isEmpty(style)) {
            editorStyle = style;
        }
        showStyle = intent.getBooleanExtra("key_show_style", false);
        deviceLevel = intent.getIntExtra("key_device_level", 3);
        singleImage = intent.getBooleanExtra("key_is_single_editor", false);
        followSystem = intent.getBooleanExtra("key_follow_system", false);
        transparentBackground = intent.getBooleanExtra("isTransparentBackground", false);
        // As in the editor: following the system, a night configuration gets the dark style and
        // any other the white one.
        themeMode = editorStyle;
        if (followSystem) {
            int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            themeMode = nightMode == Configuration.UI_MODE_NIGHT_YES ? "default" : "white";
        }

        rootView = findViewById(R.id.editor_setting_root);
        rootView.setOnApplyWindowInsetsListener(new NavigationBarInsetsListener(this));
        backButton = findViewById(R.id.editor_setting_back);
        backButton.setOnClickListener(this);
        pathView = findViewById(R.id.editor_setting_path);
        pathView.setOnClickListener(this);
        showPath();

        // The sizes are those ImageSaver has presets for; 2048 and 4096 only on devices of level 2
        // and up.
        sizeItems.add(label("720", 720));
        sizeItems.add(label("1080", 1080));
        sizeItems.add(label("1920", 1920));
        if (deviceLevel >= 2) {
            sizeItems.add(label("2048", 2048));
            sizeItems.add(label("4096", 4096));
        }
        int sizePosition = 0;
        for (int i = 0; i < sizeItems.size(); i++) {
            if (sizeItems.get(i).level == saveSize) {
                sizePosition = i;
            }
        }
        sizeAdapter = setUpList(R.id.editor_setting_size_list, R.id.editor_setting_size_title, sizeItems, sizePosition);
        sizeAdapter.listener = new SaveSizeListener(this);

        // The names are the values ImageSaver.setFormat takes.
        formatItems.add(label("JPEG", 0));
        formatItems.add(label("PNG", 0));
        formatItems.add(label("WEBP", 0));
        int formatPosition = 0;
        for (int i = 0; i < formatItems.size(); i++) {
            if (formatItems.get(i).name.equalsIgnoreCase(saveFormat)) {
                formatPosition = i;
            }
        }
        formatAdapter = setUpList(R.id.editor_setting_format_list, R.id.editor_setting_format_title, formatItems, formatPosition);
        formatAdapter.listener = new SaveFormatListener(this);
        // A single image with a transparent background is always saved as PNG.
        if (singleImage && transparentBackground) {
            findViewById(R.id.editor_setting_format_list).setVisibility(View.GONE);
            findViewById(R.id.editor_setting_format_title).setVisibility(View.GONE);
        }

        // In SaveQualityListener's order: 100, 60, 30.
        qualityItems.add(label(getString(R.string.editor_setting_quality_high), 100));
        qualityItems.add(label(getString(R.string.editor_setting_quality_medium), 60));
        qualityItems.add(label(getString(R.string.editor_setting_quality_low), 30));
        int qualityPosition = saveQuality == 60 ? 1 : saveQuality == 30 ? 2 : 0;
        qualityAdapter = setUpList(R.id.editor_setting_quality_list, R.id.editor_setting_quality_title, qualityItems, qualityPosition);
        qualityAdapter.listener = new SaveQualityListener(this);

        // In EditorStyleListener's order: "default", "white".
        styleItems.add(label(getString(R.string.editor_setting_style_default), 0));
        styleItems.add(label(getString(R.string.editor_setting_style_white), 1));
        stylePosition = "white".equals(editorStyle) ? 1 : 0;
        styleAdapter = setUpList(R.id.editor_setting_style_list, R.id.editor_setting_style_title, styleItems, stylePosition);
        styleAdapter.listener = new EditorStyleListener(this);
        if (!showStyle) {
            findViewById(R.id.editor_setting_style_list).setVisibility(View.GONE);
            findViewById(R.id.editor_setting_style_title).setVisibility(View.GONE);
        }

        if ("white".equals(themeMode)) {
            int textColor = getResources().getColor(R.color.editor_white_mode_color);
            rootView.setBackgroundColor(getResources().getColor(R.color.editor_white));
            backButton.setColorFilter(textColor);
            ((TextView) findViewById(R.id.editor_setting_title)).setTextColor(textColor);
            ((TextView) findViewById(R.id.editor_setting_path_title)).setTextColor(textColor);
            pathView.setTextColor(textColor);
        }
    }

    /**
     * A horizontal list of the items with the given one chosen; its title takes the white style's
     * text colour.
     */
    public final SettingAdapter setUpList(int listId, int titleId, List<Label> items, int selected) {
        RecyclerView list = findViewById(listId);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        SettingAdapter adapter = new SettingAdapter(this, items, themeMode);
        adapter.setSelectedPosition(selected);
        list.setAdapter(adapter);
        if ("white".equals(themeMode)) {
            ((TextView) findViewById(titleId)).setTextColor(getResources().getColor(R.color.editor_white_mode_color));
        }
        return adapter;
    }

    public final void showPath() {
        pathView.setText(TextUtils.isEmpty(savePath) ? getString(R.string.editor_setting_path_default) : savePath);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_setting_back) {
            finish();
        } else if (id == R.id.editor_setting_path) {
            Intent intent = new Intent(this, StorageActivity.class);
            intent.putExtra("save_path", savePath);
            intent.putExtra("key_style_type", themeMode);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser has already stored the folder under "save_path".
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            savePath = data.getStringExtra("save_path");
            settingsChanged = true;
            showPath();
        }
    }

    /**
     * Hands the choices back to the editor, whichever way the screen closes.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("isChange", settingsChanged);
        data.putExtra("save_path", savePath);
        data.putExtra("save_image_format", saveFormat);
        data.putExtra("save_image_quality", saveQuality);
        data.putExtra("save_image_size", saveSize);
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * Stores the value at once; without preferences the choice lives only in the activity's field.
     */
    public static void putIntPreference(EditorSettingActivity activity, String key, int value) {
        SharedPreferences preferences = activity.preferences;
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        }
    }

    public static Label label(String name, int level) {
        Label label = new Label();
        label.name = name;
        label.level = level;
        return label;
    }
}
