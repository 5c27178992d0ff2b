package com.fenvaro.lib.photos.editor.widget;

import android.content.res.ColorStateList;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * The word buttons of the editor and the camera (a text view with its icon as a compound drawable): a style's colour
 * goes on the icon and on the word alike, as it went on the image of an image button.
 */
public final class WordButtons {

    private WordButtons() {
    }

    public static void tint(TextView button, int color) {
        tint(button, ColorStateList.valueOf(color));
    }

    /** The same with a colour per state, as the camera's bars take theirs. */
    public static void tint(TextView button, ColorStateList colors) {
        button.setTextColor(colors);
        TextViewCompat.setCompoundDrawableTintList(button, colors);
    }
}
