/*
 * Confirms restoring the face-shape ('PLASTIC_') beauty parameters to their defaults. For each
 * entry of FaceBeautyDefaults.faceParamDefaults it updates the beauty adapter, queues the value
 * for storage and pushes it into the live beauty parameters. It then commits storage once, sends
 * an EffectFilterPipeline to the camera bridge, refreshes the beauty UI and closes the dialog.
 */
package com.fenvaro.tucamera.views.record;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import app.media.DelegatingPreferences;
import app.video.FaceBeautyDefaults;
import com.fenvaro.tucamera.CameraActivity;
import com.fenvaro.tucamera.views.record.RecordView.RecordViewListenerHolder;
import db.EffectFilterPipeline;

import java.util.HashMap;
import java.util.Map;

public final class PlasticApplyClickListener implements DialogInterface.OnClickListener {
    public final RecordViewListenerHolder holder;

    public PlasticApplyClickListener(RecordViewListenerHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        holder.recordView.filterSeekbar.setVisibility(View.INVISIBLE);
        holder.recordView.beautyAdapter.clearSelection();
        // 美颜开启
        DelegatingPreferences preferences = holder.recordView.preferences;
        // One editor per backing SharedPreferences, applied once after the loop
        Map<SharedPreferences, SharedPreferences.Editor> editors = new HashMap<>();
        Map<String, Float> initialValues = FaceBeautyDefaults.faceParamDefaults;
        for (Map.Entry<String, Float> entry : initialValues.entrySet()) {
            String key = entry.getKey();
            float value = entry.getValue();
            holder.recordView.beautyAdapter.applyValue(key, value);
            // getSharedPreferences() is asked on every pass, and editors are keyed by the returned
            // instance, so each distinct store gets a single editor. A null store only skips
            // saving; the in-memory apply below still runs.
            SharedPreferences sharedPreferences = preferences.getSharedPreferences();
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = editors.get(sharedPreferences);
                if (editor == null) {
                    editor = sharedPreferences.edit();
                    editors.put(sharedPreferences, editor);
                }
                editor.putFloat("PLASTIC_" + key, value);
            }
            // Names in alphaParamNames go through the alpha setter and all others through the
            // plain one; both write into recordView.beautyParameters.
            if (FaceBeautyDefaults.alphaParamNames.contains(key)) {
                holder.recordView.beautyParams.applyAlphaParameter(key, value, holder.recordView.beautyParameters);
            } else {
                holder.recordView.beautyParams.applyParameter(key, value, holder.recordView.beautyParameters);
            }
        }
        // apply() writes asynchronously, and running it after the loop commits each store once
        // rather than once per key.
        for (SharedPreferences.Editor editor : editors.values()) {
            editor.apply();
        }
        editors.clear();
        ((CameraActivity) holder.recordView.getDelegate()).dispatchToBridge(new EffectFilterPipeline(this));
        // Reset is disabled after the defaults are applied, whereas PlasticResetClickListener
        // enables it after zeroing.
        holder.recordView.beautyResetText.setEnabled(false);
        holder.recordView.updateBeautySelectedState();
        holder.recordView.updateBeautyEnabled();
        dialog.dismiss();
    }
}
