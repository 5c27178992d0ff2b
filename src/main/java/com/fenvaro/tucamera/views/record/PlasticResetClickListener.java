/*
 * Confirms switching the face-shape beauty parameters off. It walks the keys of
 * FaceBeautyDefaults.faceParamDefaults but ignores their values, setting each to 0 in the adapter,
 * in storage under 'PLASTIC_' plus the key, and in the live beauty parameters. It then commits
 * storage, sends a SkinFilterPipeline to the camera bridge, re-enables the reset control and
 * closes the dialog.
 */
package com.fenvaro.tucamera.views.record;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import app.media.DelegatingPreferences;
import app.video.FaceBeautyDefaults;
import com.fenvaro.tucamera.CameraActivity;
import com.fenvaro.tucamera.views.record.RecordView.RecordViewListenerHolder;
import db.SkinFilterPipeline;

import java.util.HashMap;
import java.util.Map;

public final class PlasticResetClickListener implements DialogInterface.OnClickListener {
    public final RecordViewListenerHolder holder;

    public PlasticResetClickListener(RecordViewListenerHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        holder.recordView.filterSeekbar.setVisibility(View.INVISIBLE);
        holder.recordView.beautyAdapter.clearSelection();

        // 关闭美颜
        DelegatingPreferences preferences = holder.recordView.preferences;
        // One editor per backing SharedPreferences, applied once after the loop
        Map<SharedPreferences, SharedPreferences.Editor> editors = new HashMap<>();
        Map<String, Float> initialValues = FaceBeautyDefaults.faceParamDefaults;
        // Only the key set of the defaults map matters here. An empty map changes no parameter,
        // yet the pipeline is still dispatched and the UI still updates.
        for (Map.Entry<String, Float> entry : initialValues.entrySet()) {
            String key = entry.getKey();
            holder.recordView.beautyAdapter.applyValue(key, 0f);
            // Editors are cached per returned store so that each is applied once. A null store
            // skips saving, but the parameter is still zeroed in memory.
            SharedPreferences sharedPreferences = preferences.getSharedPreferences();
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = editors.get(sharedPreferences);
                if (editor == null) {
                    editor = sharedPreferences.edit();
                    editors.put(sharedPreferences, editor);
                }
                editor.putFloat("PLASTIC_" + key, 0f);
            }
            if (FaceBeautyDefaults.alphaParamNames.contains(key)) {
                holder.recordView.beautyParams.applyAlphaParameter(key, 0f, holder.recordView.beautyParameters);
            } else {
                holder.recordView.beautyParams.applyParameter(key, 0f, holder.recordView.beautyParameters);
            }
        }
        for (SharedPreferences.Editor editor : editors.values()) {
            editor.apply();
        }
        editors.clear();

        ((CameraActivity) holder.recordView.getDelegate()).dispatchToBridge(new SkinFilterPipeline(this));
        // Enabled here, the opposite of the apply path, so the user can restore the defaults after
        // zeroing.
        holder.recordView.beautyResetText.setEnabled(true);
        holder.recordView.updateBeautySelectedState();
        holder.recordView.updateBeautyEnabled();
        dialog.dismiss();
    }
}
