/*
 * Settings row that shows a count badge fed by AdsChecker, refreshed on every bind and again
 * whenever updateCount is called from outside.
 */
package com.fenvaro.camera.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import promotion.AdsChecker;

import camera.selfie.editor.R;

public class PreferenceRecommend extends Preference {

    /**
     * Badge view from the last bind; null before the row is first bound, which makes updateCount
     * do nothing.
     */
    public TextView countView;

    public PreferenceRecommend(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("Recycle")
    public PreferenceRecommend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.preference_recommend);
    }

    public final void updateCount() {
        if (countView != null) {
            // The badge shows only when recommendations aren't hidden and the count is positive.
            // For example, a count of 3 shows "3", and a count of 0 hides the badge with GONE.
            if (!AdsChecker.isRecommendHidden() && AdsChecker.getRecommendCount() > 0) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(String.valueOf(AdsChecker.getRecommendCount()));
            } else {
                countView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        countView = (TextView) holder.findViewById(R.id.text_view_count);
        updateCount();
    }

}
