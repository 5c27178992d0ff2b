package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.edit.AspectRatio;
import app.edit.FinalBitmapCallback;
import app.edit.Layer;
import app.edit.LayerList;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemSelectListener;
import app.layer.document.LayerDocumentView;

/**
 * The view in the editor container that shows the editor's document. It takes the largest size of
 * its ratio (width over height) that fits the room it is given and the screen height, or in
 * Splicing mode the full width and whatever height the ratio asks, for the scroll view to scroll.
 * It tells the document its size, layout and scroll, draws its layers, passes touches to the
 * current layer, and keeps the crop overlay's imageRect on its own bounds.
 */
public class EditorView extends View implements FinalBitmapCallback<LayerDocumentView>, ItemSelectListener,
        LayerList.LayerListener {
    private LayerDocumentView editor;
    private CropControllerView layerOverEditor;
    private EditorView2.EditorMode typeOfEditor = EditorView2.EditorMode.None;
    /**
     * Width over height; 0 until a ratio is set, and then the view takes all the room it is given.
     */
    private float ratio = 0f;
    private int screenHeight = 0;
    private int editorWidth = 0;
    private int editorHeight = 0;
    private int maxWidth = 0;
    private int maxHeight = 0;
    private boolean canScale = true;
    private boolean wBalanceMode = false;
    private Bitmap finalBitmap;
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private boolean cropPending = false;
    private boolean cropAnimated = false;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public EditorView(Context context) {
        this(context, null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayerGestures gestures = new LayerGestures();
        gestureDetector = new GestureDetector(context, gestures);
        scaleDetector = new ScaleGestureDetector(context, gestures);
    }

    /**
     * Shows this document: it draws for this view from now on.
     */
    public void setEditor(LayerDocumentView editor) {
        this.editor = editor;
        if (editor != null) {
            editor.bitmapCallback = this;
            editor.layers.listeners.add(this);
            if (editorWidth > 0 && editorHeight > 0) {
                editor.onViewSizeChanged(editorWidth, editorHeight);
                editor.setImageSize(editorWidth, editorHeight, false);
            }
        }
        invalidate();
    }

    /**
     * A layer joins the document: it is fitted to the view's size, and asks for its picture when it
     * has none yet.
     */
    @Override
    public void onLayerAdded(int index) {
        if (editor != null && editorWidth > 0 && editorHeight > 0) {
            editor.onImageSizeChanged(editorWidth, editorHeight, false);
        }
        invalidate();
    }

    @Override
    public void onLayerRemoved(int index) {
        invalidate();
    }

    @Override
    public void onVisibilityChanged(int preIndex, int upperIndex) {
        invalidate();
    }

    @Override
    public void onLayerMoved(int fromIndex, int toIndex) {
        invalidate();
    }

    @Override
    public void onChanged() {
        invalidate();
    }

    /**
     * The crop frame drawn over this view; its imageRect follows this view's bounds.
     */
    public void setLayerOverEditor(CropControllerView view) {
        this.layerOverEditor = view;
        if (view != null && getWidth() > 0) {
            view.setImageBounds(getLeft(), getTop(), getRight(), getBottom());
        }
    }

    public void setTypeOfEditor(EditorView2.EditorMode mode) {
        this.typeOfEditor = mode;
        requestLayout();
    }

    /**
     * A ratio picked in the ratio panel: the view takes it from its next layout on.
     */
    @Override
    public void onItemSelected(int position, AspectRatio ratio) {
        if (ratio != null) {
            setRadio(ratio.ratio());
        }
    }

    /**
     * The ratio, width over height, that the view takes from the next layout on.
     */
    public void setRadio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    /**
     * The editor ratio that matches the view's ratio, or null when none does (or none is set).
     */
    public AspectRatio getRatio() {
        if (ratio <= 0f) {
            return null;
        }
        for (AspectRatio candidate : AspectRatio.values()) {
            float value = candidate.ratio();
            if (value > 0f && Math.abs(value - ratio) < 0.001f) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * The most height the view takes outside Splicing mode; 0 for no limit.
     */
    public void setScreenHeight(int height) {
        this.screenHeight = height;
        requestLayout();
    }

    public int getEditorWidth() {
        return editorWidth;
    }

    public int getEditorHeight() {
        return editorHeight;
    }

    /**
     * The widest bitmap the view's canvas can draw; 0 until it has drawn once.
     */
    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * The tallest bitmap the view's canvas can draw; 0 until it has drawn once.
     */
    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Whether two-finger scale gestures reach the current layer.
     */
    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }

    /**
     * While on, a touch is the colour pick of the white balance: it goes to the current layer as
     * it is, without the tap, drag and scale gestures.
     */
    public void setWBalanceMode(boolean enabled) {
        this.wBalanceMode = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean splicing = typeOfEditor == EditorView2.EditorMode.Splicing;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = screenHeight > 0 ? screenHeight : width;
        } else if (!splicing && screenHeight > 0) {
            height = Math.min(height, screenHeight);
        }
        if (ratio > 0f) {
            if (splicing) {
                height = Math.round(width / ratio);
            } else if (width / ratio <= height) {
                height = Math.round(width / ratio);
            } else {
                width = Math.round(height * ratio);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        editorWidth = w;
        editorHeight = h;
        LayerDocumentView editor = this.editor;
        if (editor != null) {
            editor.onViewSizeChanged(w, h);
            editor.setImageSize(w, h, false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        CropControllerView overlay = this.layerOverEditor;
        if (overlay != null) {
            overlay.setImageBounds(left, top, right, bottom);
        }
        LayerDocumentView editor = this.editor;
        if (editor != null) {
            if (cropPending) {
                cropPending = false;
                editor.setCropRect(new RectF(0, 0, right - left, bottom - top), imageRect, cropRect, cropAnimated);
            }
            if (changed) {
                editor.onLayoutChanged();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        LayerDocumentView editor = this.editor;
        if (editor != null) {
            editor.onScrollChanged(l, t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        maxWidth = canvas.getMaximumBitmapWidth();
        maxHeight = canvas.getMaximumBitmapHeight();
        LayerDocumentView editor = this.editor;
        if (editor != null) {
            editor.drawLayers(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LayerDocumentView editor = this.editor;
        Layer layer = editor != null ? editor.layers.current : null;
        if (layer == null) {
            return super.onTouchEvent(event);
        }
        layer.handleEvent(event);
        layer.handleGesture(event);
        if (!wBalanceMode) {
            gestureDetector.onTouchEvent(event);
            if (canScale) {
                scaleDetector.onTouchEvent(event);
            }
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            LayerList layers = editor.layers;
            if (layers.activeIndex >= 0 && layers.activeIndex < layers.size()) {
                editor.onTouch(layers.activeIndex);
            }
        }
        invalidate();
        return true;
    }

    /**
     * The document changed; may come from any thread.
     */
    @Override
    public void onEditorInvalid() {
        postInvalidate();
    }

    /**
     * The image and its crop inside it: the view takes the crop's ratio and, once laid out at it,
     * shows the crop over its whole size.
     */
    @Override
    public void applyRect(RectF imageRect, RectF cropRect, boolean animated) {
        this.imageRect.set(imageRect);
        this.cropRect.set(cropRect);
        this.cropAnimated = animated;
        this.cropPending = true;
        if (cropRect.height() > 0f) {
            this.ratio = cropRect.width() / cropRect.height();
        }
        requestLayout();
    }

    /**
     * Draws the document at the view's size into a new bitmap, kept until releaseBitmap.
     */
    @Override
    public Bitmap getFinalBitmap() {
        LayerDocumentView editor = this.editor;
        if (editor != null && editorWidth > 0 && editorHeight > 0) {
            releaseBitmap();
            finalBitmap = Bitmap.createBitmap(editorWidth, editorHeight, Bitmap.Config.ARGB_8888);
            editor.drawLayers(new Canvas(finalBitmap));
        }
        return finalBitmap;
    }

    @Override
    public void releaseBitmap() {
        if (finalBitmap != null && !finalBitmap.isRecycled()) {
            finalBitmap.recycle();
        }
        finalBitmap = null;
    }

    /**
     * Passes the detected gestures to the document's current layer.
     */
    private final class LayerGestures implements GestureDetector.OnGestureListener,
            ScaleGestureDetector.OnScaleGestureListener {

        private Layer current() {
            LayerDocumentView editor = EditorView.this.editor;
            return editor != null ? editor.layers.current : null;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Layer layer = current();
            return layer != null && layer.onDown(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Layer layer = current();
            if (layer != null) {
                layer.onShowPress(e);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Layer layer = current();
            return layer != null && layer.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Layer layer = current();
            return layer != null && layer.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Layer layer = current();
            if (layer != null) {
                layer.onLongPress(e);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Layer layer = current();
            return layer != null && layer.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Layer layer = current();
            return layer != null && layer.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Layer layer = current();
            return layer != null && layer.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Layer layer = current();
            if (layer != null) {
                layer.onScaleEnd(detector);
            }
        }
    }
}
