package com.fenvaro.lib.photos.editor.widget;

import android.content.res.ColorStateList;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * The editor's word buttons (a text view with its icon as a compound drawable): a style's colour
 * goes on the icon and on the word alike, as it went on the image of an image button.
 */
public final class WordButtons {

    private WordButtons() {
    }

    public static void tint(TextView button, int color) {
        button.setTextColor(color);
        TextViewCompat.setCompoundDrawableTintList(button, ColorStateList.valueOf(color));
    }
}
