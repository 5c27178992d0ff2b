/*
 * Adds nothing to RecyclerView but the constructor used when the list is inflated from layout XML.
 */
package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The custom sticker page's list.
 */
public class StickerRecyclerView extends RecyclerView {

    public StickerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
