/*
 * Settings category header that inflates its own layout and, when a title exists, paints it with
 * the pref_text_color resource.
 */
package com.fenvaro.camera.data;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import camera.selfie.editor.R;

/**
 * 自定义setting分类
 */
public class ContactsPreferenceCategory extends PreferenceCategory {

    public ContactsPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The custom layout must contain a preference_title TextView, or onBindViewHolder styles
        // nothing.
        setLayoutResource(R.layout.item_mycategory);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        CharSequence title = getTitle();
        // A category without a title keeps whatever the superclass bound.
        if (title == null) {
            return;
        }
        final TextView titleView = (TextView) holder.itemView.findViewById(R.id.preference_title);
        if (titleView != null) {
            titleView.setTextColor(getContext().getResources().getColor(R.color.pref_text_color));
            titleView.setText(title);
        }
    }
}
