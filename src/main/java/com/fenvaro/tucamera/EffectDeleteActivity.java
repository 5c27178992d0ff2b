/*
 * Shows the user's stickers in a four-column grid and deletes the groups picked from it. The
 * StickerViewModel feed fills adapter.effects. The toolbar select-all action edits
 * adapter.selectedGroups, a sparse map keyed by group id, and updateSelectionState, reached
 * through the adapter's listener, keeps the delete button and the selectAllMode toggle in step
 * with that map. Confirming a delete queues a StickerRemoveTask on deleteManager and wakes its
 * waiting worker through its lock, while onDone resets the button and closes the progress dialog.
 * Before any layout is set, onCreate probes several vendor-specific ways of detecting a screen
 * notch to choose how the window treats the status bar.
 */
package com.fenvaro.tucamera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.ui.adapter.EffectDeleteAdapter;

import app.sticker.viewmodel.StickerViewModel;

import app.util2.SpacingItemDecoration;

import sticker.StickerItem;

import util.NotchHelper;

public class EffectDeleteActivity extends base.BaseActivity implements View.OnClickListener,
        EffectDeleteAdapter.EffectDeleteListener, EffectDeleteManager.DeleteCallback {

    public TextView deleteButton;

    /**
     * Created in the constructor, so it is tied to the looper of the thread that builds the
     * activity. It is handed to every delete task.
     */
    public Handler handler;

    public EffectDeleteAdapter adapter;

    public EffectDeleteManager deleteManager;

    /**
     * Rebuilt on each confirmed delete with the entries that were selected at that moment.
     */
    private List<StickerItem> customCategories = new ArrayList<>();

    public MenuItem selectAllMenuItem;

    public ProgressDialog deleteProgressDialog;

    public ConstraintLayout noStickerLayout;

    /**
     * True while the toolbar action means select all, and false once every item is selected and it
     * means deselect all. Only updateSelectionState changes it.
     */
    public boolean selectAllMode = true;

    /**
     * Set once in onCreate from the notch probe and used to pick the window's full-screen flags.
     */
    public boolean hasNotch;

    public EffectDeleteActivity() {
        handler = new Handler();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Notch detection: MIUI property, display cutout, then Huawei, Oppo and Vivo vendor APIs
        Context applicationContext = getApplicationContext();
        // Reads the ro.miui.notch system property by reflection because SystemProperties is hidden
        // API. Any failure counts as 0, meaning no notch.
        int miuiNotch;
        try {
            Class<?> systemProperties = applicationContext.getClassLoader().loadClass("android.os.SystemProperties");
            miuiNotch = (Integer) systemProperties.getMethod("getInt", String.class, int.class)
                    .invoke(systemProperties, "ro.miui.notch", 0);
        } catch (Exception e) {
            e.printStackTrace();
            miuiNotch = 0;
        }
        boolean notchFound;
        // Each later probe runs only if the earlier ones found nothing, so the first positive
        // answer wins and the remaining vendor checks are skipped.
        if (miuiNotch != 1 && NotchHelper.getCutout(this) == null) {
            boolean huaweiNotch;
            // The outer catch takes Throwable, so errors that are not Exceptions also leave the
            // probe false instead of ending onCreate.
            try {
                try {
                    Class<?> notchSizeUtil = getApplicationContext().getClassLoader()
                            .loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    huaweiNotch = (Boolean) notchSizeUtil.getMethod("hasNotchInScreen").invoke(notchSizeUtil);
                } catch (Exception e) {
                    e.printStackTrace();
                    huaweiNotch = false;
                }
            } catch (Throwable t) {
                huaweiNotch = false;
            }
            if (!huaweiNotch) {
                boolean oppoNotch;
                try {
                    // On this path a notch is detected as a package-manager system feature rather
                    // than through a reflected class.
                    oppoNotch = getApplicationContext().getApplicationContext().getPackageManager()
                            .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                } catch (Exception e) {
                    e.printStackTrace();
                    oppoNotch = false;
                }
                if (!oppoNotch) {
                    boolean vivoNotch;
                    try {
                        try {
                            Class<?> ftFeature = getApplicationContext().getClassLoader()
                                    .loadClass("android.util.FtFeature");
                            vivoNotch = (Boolean) ftFeature.getMethod("isFeatureSupport", int.class)
                                    .invoke(ftFeature, 32);
                        } catch (Exception e) {
                            e.printStackTrace();
                            vivoNotch = false;
                        }
                    } catch (Throwable t) {
                        vivoNotch = false;
                    }
                    // Last fallback: the Vivo answer, or else whether a display cutout is
                    // reported.
                    notchFound = vivoNotch || NotchHelper.getCutout(this) != null;
                } else {
                    notchFound = true;
                }
            } else {
                notchFound = true;
            }
        } else {
            notchFound = true;
        }
        hasNotch = notchFound;
        Window window = getWindow();
        // With a notch the status bar stays, and content is laid out beneath it. Without one the
        // status bar is hidden outright. Either way, the layout also extends behind the navigation
        // bar.
        if (hasNotch) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = getWindow().getDecorView();
        int options = decorView.getSystemUiVisibility();
        if (hasNotch) {
            options |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            options |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        options |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(options);
        // Required for the bar colours set next to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(getResources().getColor(R.color.setting_navigation_bar_color));
        window.setStatusBarColor(getResources().getColor(R.color.setting_navigation_bar_color));
        setContentView(R.layout.activity_effect_delete);
        Toolbar toolbar = findViewById(R.id.deleteToolbar);
        toolbar.inflateMenu(R.menu.menu_effect_delete_toolbar);
        selectAllMenuItem = toolbar.getMenu().findItem(R.id.menu_selectAll);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (null != adapter) {
                    if (selectAllMode) {
                        // Only groups not already present are added, so existing entries are kept,
                        // and two items with the same group id occupy one entry.
                        for (StickerItem entity : (List<StickerItem>) adapter.effects) {
                            if (!adapter.selectedGroups.containsKey((int) entity.stickerGroup.groupId)) {
                                adapter.selectedGroups.put((int) entity.stickerGroup.groupId, entity);
                            }
                        }
                    } else {
                        // In deselect mode every selection is dropped at once.
                        adapter.selectedGroups.clear();
                    }
                    if (null != adapter.listener) {
                        int totalCount = adapter.getItemCount();
                        int selectedCount = adapter.selectedGroups.size();
                        ((EffectDeleteActivity) adapter.listener).updateSelectionState(totalCount, selectedCount);
                    }
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adapter = new EffectDeleteAdapter(this);
        adapter.listener = this;
        RecyclerView recyclerView = findViewById(R.id.effectDeleteRecycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0));
        recyclerView.setAdapter(adapter);
        noStickerLayout = findViewById(R.id.no_sticker_layout);
        deleteButton = findViewById(R.id.effectDeleteBtn);
        deleteButton.setOnClickListener(this);
        // The button starts at a count of 0 and cannot be clicked until something is selected.
        deleteButton.setText(getString(R.string.deleteCount, 0));
        deleteButton.setClickable(false);
        deleteProgressDialog = new ProgressDialog(this);
        deleteProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        deleteProgressDialog.setMessage(getString(R.string.fenvaro_waiting_deleting));
        // Not cancelable, so the spinner stays until onDone dismisses it.
        deleteProgressDialog.setCancelable(false);
        StickerViewModel stickerViewModel = new ViewModelProvider(this)
                .get(StickerViewModel.class);
        stickerViewModel.requestStickers().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                List<StickerItem> stickerEntities = (List<StickerItem>) value;
                // Each emission replaces the whole list rather than merging into it.
                adapter.effects.clear();
                adapter.effects.addAll(stickerEntities);
                adapter.notifyDataSetChanged();
                if (null != stickerEntities && stickerEntities.size() > 0) {
                    selectAllMenuItem.setVisible(true);
                    // INVISIBLE rather than GONE keeps the empty-state layout's space reserved.
                    noStickerLayout.setVisibility(View.INVISIBLE);
                } else {
                    selectAllMenuItem.setVisible(false);
                    noStickerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        deleteManager = new EffectDeleteManager();
        // Registering ties deleteManager to this activity's lifecycle events.
        getLifecycle().addObserver(deleteManager);
    }

    /**
     * onResume, onPause and onDestroy only defer to the base class.
     */
    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.effectDeleteBtn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.fenvaro_tooltip);
            builder.setView(R.layout.layout_effect_delete_alert_message);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteProgressDialog.show();
                    Objects.requireNonNull(adapter);
                    // Collect the selected stickers and clear the selection
                    customCategories = new ArrayList<>();
                    // SparseArray indices run in ascending key order, so stickers are collected in
                    // ascending group id order.
                    for (int i = 0; i < adapter.selectedGroups.size(); i++) {
                        int key = adapter.selectedGroups.keyAt(i);
                        customCategories.add(adapter.selectedGroups.get(key, null));
                    }
                    adapter.selectedGroups.clear();
                    ArrayList<Long> stickerGroupIds = new ArrayList<>();
                    for (int i = 0; i < customCategories.size(); i++) {
                        // Group ids are boxed as Long for the task.
                        stickerGroupIds.add(Long.valueOf(customCategories.get(i).stickerGroup.groupId));
                    }
                    // The activity goes in as the task's DeleteCallback, together with handler.
                    EffectDeleteManager.StickerRemoveTask deleteTask =
                            new EffectDeleteManager.StickerRemoveTask(stickerGroupIds, EffectDeleteActivity.this, handler);
                    // The task is queued before notify so the woken worker finds it. notify must
                    // be called while holding the lock's monitor, or it throws
                    // IllegalMonitorStateException.
                    deleteManager.tasks.add(deleteTask);
                    // Wake the manager's worker waiting on the lock
                    synchronized (deleteManager.lock) {
                        deleteManager.lock.notify();
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * The button is selected and clickable only when the count is above 0. Example: 3 of 5
     * selected shows a count of 3 and keeps select all, while 5 of 5 switches to deselect all.
     * With an empty list, 0 equals 0, so the toolbar also shows deselect all.
     */
    public final void updateSelectionState(int totalCount, int selectedCount) {
        deleteButton.setText(getString(R.string.deleteCount, selectedCount));
        deleteButton.setSelected(selectedCount > 0);
        deleteButton.setClickable(selectedCount > 0);
        if (totalCount == selectedCount) {
            selectAllMode = false;
            selectAllMenuItem.setTitle(R.string.fenvaro_deselect_all);
            selectAllMenuItem.setIcon(R.drawable.ic_sticker_choose);
        } else {
            selectAllMode = true;
            selectAllMenuItem.setTitle(R.string.fenvaro_selectAll);
            selectAllMenuItem.setIcon(R.drawable.ic_sticker_all_choose);
        }
    }

    @Override
    public final void onDone() {
        deleteButton.setText(getString(R.string.deleteCount, 0));
        deleteButton.setSelected(false);
        deleteButton.setClickable(false);
        if (null != deleteProgressDialog && deleteProgressDialog.isShowing()) {
            deleteProgressDialog.dismiss();
        }
    }
}
