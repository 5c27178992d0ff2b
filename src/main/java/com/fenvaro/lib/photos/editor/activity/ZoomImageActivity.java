/*
 * Shows one saved image full screen on a background chosen by the style extra. onCreate reads the
 * extras, colours the root and close button, and wires the close and image-event listeners. It
 * then has Glide decode the uri into a bitmap, with a load listener that is handed this activity.
 * The loading spinner stays visible until hideLoading runs, which onCreate does itself only when
 * no path came in.
 */
package com.fenvaro.lib.photos.editor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.scaleview.SubsamplingScaleImageView;

import app.editor.contract.EditorView2;
import app.editor.listeners.ZoomCloseListener;
import app.editor.listeners.ZoomImageListener;
import app.editor.listeners.ZoomImageLoadListener;

/**
 * The saved image full screen, opened from the save screen's preview with extras "savePath" (the
 * saved image's uri) and "key_style_type" (an EditorView2.BackgroundStyle name). The close button
 * plays the shared-element transition back.
 */
public class ZoomImageActivity extends AppCompatActivity {

    public SubsamplingScaleImageView imageView;
    public ProgressBar loadingView;
    public AppCompatImageView closeButton;
    public View rootView;
    public String savePath;
    /**
     * Read once in onCreate and used only there to pick the colours.
     */
    public EditorView2.BackgroundStyle styleType = EditorView2.BackgroundStyle.DEFAULT;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_zoom_image);
        Intent intent = getIntent();
        savePath = intent.getStringExtra("savePath");
        // The extra must equal WHITE's string form exactly; any other value, null included, keeps
        // DEFAULT.
        if (EditorView2.BackgroundStyle.WHITE.toString().equals(intent.getStringExtra("key_style_type"))) {
            styleType = EditorView2.BackgroundStyle.WHITE;
        }
        rootView = findViewById(R.id.editor_zoom_root);
        imageView = findViewById(R.id.editor_zoom_image);
        loadingView = findViewById(R.id.editor_zoom_loading);
        closeButton = findViewById(R.id.editor_zoom_close);
        // White gets the white background and a tinted close icon; DEFAULT gets black and leaves
        // the icon's own colours.
        if (styleType == EditorView2.BackgroundStyle.WHITE) {
            rootView.setBackgroundColor(getResources().getColor(R.color.editor_white));
            closeButton.setColorFilter(getResources().getColor(R.color.editor_white_mode_color));
        } else {
            rootView.setBackgroundColor(Color.BLACK);
        }
        closeButton.setOnClickListener(new ZoomCloseListener(this));
        imageView.setOnImageEventListener(new ZoomImageListener(this));
        // With no uri there is nothing to load, so the spinner is hidden at once and the image
        // view stays empty.
        if (TextUtils.isEmpty(savePath)) {
            hideLoading();
            return;
        }
        // The whole image is decoded so that zooming in keeps its detail; the load listener hands
        // it to the view.
        Glide.with(this).asBitmap().load(Uri.parse(savePath))
                .listener(new ZoomImageLoadListener(this))
                .into(new CustomTarget<Bitmap>() {
                    // The no-argument CustomTarget asks Glide for the original size; the ready
                    // callback is left empty because the bitmap is taken by the load listener.
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    }

                    // This target keeps no reference to the bitmap, so there is nothing to release
                    // when Glide clears it.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * onCreate calls this when there is no path to load.
     */
    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }
}
