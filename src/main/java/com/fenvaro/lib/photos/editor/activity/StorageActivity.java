package com.fenvaro.lib.photos.editor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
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

import app.editor.listeners.StorageCallback;
import editor.adapter.PathAdapter;
import editor.adapter.StorageListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Chooses the folder the editor saves into, opened from the save settings with extras "save_path"
 * (the folder now chosen) and "key_style_type". A tap on a folder opens it; its box chooses it. OK
 * stores the chosen folder, or the shown one when none is checked, under "save_path" and returns
 * it under the same key.
 */
public class StorageActivity extends AppCompatActivity implements StorageListAdapter.StorageSelectListener, View.OnClickListener {

    /** Shown as "/sdcard" in the path text. */
    public String rootPath;
    public String currentPath;
    /** The folders of the shown folder, in the list's order. */
    public ArrayList<String> pathList = new ArrayList<>();
    /** The folders opened, the shown one last; back returns along it. */
    public ArrayList<String> pathHistory = new ArrayList<>();
    /** The path strip's position of the shown folder. */
    public int pathDepth;
    /** The checked folder's full path. */
    public String selectedFolder;
    public String themeMode = "default";

    public PathAdapter pathAdapter;
    public RecyclerView pathRecyclerView;
    public StorageListAdapter storageAdapter;
    public RecyclerView storageListView;
    public TextView pathTextView;
    public AppCompatImageView backButton;
    public TextView okButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_storage);
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        Intent intent = getIntent();
        String style = intent.getStringExtra("key_style_type");
        if (!TextUtils.isEmpty(style)) {
            themeMode = style;
        }
        // The chosen folder is opened when it still exists; otherwise the storage root.
        String savePath = intent.getStringExtra("save_path");
        currentPath = !TextUtils.isEmpty(savePath) && new File(savePath).isDirectory() ? savePath : rootPath;

        pathTextView = findViewById(R.id.editor_storage_path_text);
        backButton = findViewById(R.id.editor_storage_back);
        backButton.setOnClickListener(this);
        okButton = findViewById(R.id.editor_storage_ok);
        okButton.setOnClickListener(this);

        int tintColor = getResources().getColor(R.color.editor_white_mode_color);
        if ("white".equals(themeMode)) {
            findViewById(R.id.editor_storage_root).setBackgroundColor(getResources().getColor(R.color.editor_white));
            pathTextView.setTextColor(tintColor);
            backButton.setColorFilter(tintColor);
        }

        pathAdapter = new PathAdapter();
        pathAdapter.rootName = themeMode;
        pathAdapter.textColor = tintColor;
        pathAdapter.listener = new StorageCallback(this);
        pathAdapter.setPath(currentPath);
        pathRecyclerView = findViewById(R.id.editor_storage_path_list);
        pathRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        pathRecyclerView.setAdapter(pathAdapter);
        pathHistory.add(currentPath);
        pathDepth = pathAdapter.getItemCount() - 1;
        pathRecyclerView.scrollToPosition(pathDepth);

        storageAdapter = new StorageListAdapter(this, null);
        storageAdapter.theme = themeMode;
        storageAdapter.tintColor = tintColor;
        storageAdapter.listener = this;
        storageListView = findViewById(R.id.editor_storage_list);
        storageListView.setLayoutManager(new LinearLayoutManager(this));
        storageListView.setAdapter(storageAdapter);
        loadPath(currentPath);
    }

    /**
     * Lists the folders of the given one, hidden ones left out, by name.
     */
    public final void loadPath(String path) {
        pathList.clear();
        File[] files = new File(path).listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                if (file.isDirectory() && !file.getName().startsWith(".")) {
                    pathList.add(file.getAbsolutePath());
                }
            }
        }
        storageAdapter.items.clear();
        storageAdapter.items.addAll(pathList);
        storageAdapter.notifyDataSetChanged();
        pathTextView.setText(path.replace(rootPath, "/sdcard"));
    }

    /**
     * A folder's box was checked. The adapter keeps only its name, so the folder is that name in
     * the shown folder; the other rows are rebound to clear their boxes, unless the list is laying
     * out (a rebound checked row reports here again).
     */
    public void onStorageSelected() {
        selectedFolder = new File(currentPath, storageAdapter.selectedPath).getAbsolutePath();
        if (!storageListView.isComputingLayout()) {
            storageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_storage_back) {
            finish();
        } else if (id == R.id.editor_storage_ok) {
            String path = storageAdapter.selectedPath != null ? selectedFolder : currentPath;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferences.edit().putString("save_path", path).apply();
            Intent data = new Intent();
            data.putExtra("save_path", path);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Back returns to the folder opened before the shown one, and leaves from the first.
     */
    @Override
    public void onBackPressed() {
        if (pathHistory.size() > 1) {
            pathHistory.remove(pathHistory.size() - 1);
            currentPath = pathHistory.get(pathHistory.size() - 1);
            pathDepth--;
            pathAdapter.setPath(currentPath);
            pathRecyclerView.scrollToPosition(pathDepth);
            loadPath(currentPath);
        } else {
            super.onBackPressed();
        }
    }
}
