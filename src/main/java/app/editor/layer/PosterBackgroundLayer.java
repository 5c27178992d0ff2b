/*
 * Draws a poster's background image and its template texts, and turns taps on those texts into a
 * text-editing session in the editor activity. onResult receives the loaded background drawable
 * and sets backgroundBounds. draw fits the bitmap into the layer through imageMatrix, then places
 * each PosterText through that same matrix and rebuilds textHits with one tap rectangle per text.
 * onSingleTapUp searches textHits, stores selectedHit and opens the keyboard panel, and
 * updateSelectedText later writes the typed string back and calls reset. Texts are drawn only once
 * posterLayout is set, as bindPosterLayout does, and serialize writes the layer, its sizes and
 * every PosterText as JSON.
 */
package app.editor.layer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.edit.TaskCallback;
import gesture.CommandEvent;
import app.editor.drawable.BitmapProvider;
import app.editor.poster.TextHit;
import app.task.Task;
import app.shape2.DensityUtils;
import app.layer.document.CropViewBase;
import editor.ui.OperatingFragment;
import editor.ui.PosterFragment;
import model.ImageLoadTask;
import poster.PosterLayout;
import poster.PosterText;

public final class PosterBackgroundLayer extends BaseLayer implements TaskCallback {

    /**
     * Context kept for the dp-to-pixel conversion in draw; when it is null, draw paints the
     * background but skips all texts.
     */
    public Context context2;
    /**
     * Anti-aliased paint used both for the background bitmap and for the plain rectangle drawn
     * when there is no bitmap background.
     */
    public Paint strokePaint;
    /**
     * Rebuilt on each draw of a BitmapDrawable background, and reused to map poster text
     * coordinates into layer coordinates so texts stay over the same spot of the image.
     */
    public Matrix imageMatrix;
    public Drawable background;
    public String uri;
    public String path;
    public boolean customImage = false;
    /**
     * Set by onResult; texts are laid out and drawn only while this is non-null.
     */
    public RectF backgroundBounds;
    public AssetManager assets;
    /**
     * Written to JSON as SCALE; the shown code never changes it from 1.
     */
    public float scale = 1.0f;
    public TextPaint textPaint;
    /**
     * fillPaint is the theme colour at alpha 40 of 255 for translucent boxes; borderPaint is the
     * dashed outline in the same colour.
     */
    public Paint fillPaint, borderPaint;
    /**
     * When true, draw outlines every editable text with a filled box and a dashed border.
     */
    public boolean showBorders;

    /**
     * baseBounds copies the last rectangle passed to fitRect. originBounds is a one-time snapshot
     * of it, and the ratio of their widths scales text size in draw.
     */
    public RectF baseBounds = new RectF();
    public RectF originBounds = new RectF();
    public PosterLayout posterLayout;
    public TapListener tapListener;
    /**
     * Cleared and refilled on every draw, so hit testing always matches the last drawn layout.
     */
    public ArrayList<TextHit> textHits = new ArrayList<>();
    public TextHit selectedHit;
    /**
     * Copied from the tapped text's maxLength when an editable text is tapped.
     */
    public int maxLength = 0;
    public boolean hideEmptyText = false;
    /**
     * Pixels added above and below each text's hit rectangle to make it easier to tap.
     */
    public int textPadding = 10;
    public ValueAnimator pulseAnimator;
    public boolean animating = false;

    /**
     * Any listener given here must be a PhotoEditorActivity.PosterTapListener, because
     * onSingleTapUp casts it to that type.
     */
    public interface TapListener {

    }

    public PosterBackgroundLayer(Context context, CropViewBase cropView) {
        super(context, cropView);
        RectF currentBounds = new RectF();
        context2 = context;
        showBorders = false;
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2.0f);
        imageMatrix = new Matrix();
        Matrix tempMatrix = new Matrix();
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(15.0f);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        int currentColor = context.getResources().getColor(R.color.editor_theme_color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(currentColor);
        fillPaint.setAlpha(40);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 20 pixels drawn and 20 skipped, starting 10 pixels into the pattern.
        PathEffect pathEffect = new DashPathEffect(new float[]{20, 20}, 10);
        borderPaint.setPathEffect(pathEffect);
        borderPaint.setColor(currentColor);
        locked = true;
        assets = context.getAssets();
    }

    @Override
    public final int getType() {
        return 3;
    }

    /**
     * Registers this layer as the task's callback, so the loaded drawable arrives in onResult.
     */
    public final ImageLoadTask createItem(String name) {
        ImageLoadTask posterItem = new ImageLoadTask(context, name, 0, false);
        posterItem.callback = this;
        return posterItem;
    }

    //更新编辑的文字
    public final void updateSelectedText(String content) {
        // Does nothing unless a text was tapped and a layout is bound. The match is by id, not by
        // reference, and only the first text with that id changes. Setting edited makes draw show
        // the typed text instead of regenerating a date or time for it.
        if ((selectedHit != null) && (posterLayout != null)) {
            PosterText posterText = selectedHit.posterText;
            ArrayList<PosterText> posterTexts = posterLayout.texts;
            if ((posterTexts == null) || (posterText == null)) {
                return;
            } else {
                for (int index = 0; index < posterTexts.size(); index++) {
                    PosterText tempText = posterTexts.get(index);
                    if (tempText.id == posterText.id) {
                        //已经编辑过了
                        tempText.edited = true;
                        //替换原文字
                        tempText.text = content;
                        reset();
                        break;
                    }
                }
            }
        }
    }

    /**
     * posterLayout.texts must be non-null, or the loop throws. Any earlier pulse is cancelled
     * first so a new layout restarts it. The pulse animates 0 to 120 over 1000 ms with one repeat,
     * about two seconds in all, and runs only if at least one text is editable.
     */
    public final void bindPosterLayout(PosterLayout posterLayout) {
        this.posterLayout = posterLayout;
        boolean anyCanEdit = false;
        ArrayList<PosterText> posterTexts = posterLayout.texts;
        for (PosterText text : posterTexts) {
            if (text != null && text.editable) {
                anyCanEdit = true;
                break;
            }
        }
        if (pulseAnimator!=null){
            pulseAnimator.cancel();
            animating = false;
        }
        if (anyCanEdit && !animating){
            pulseAnimator = ValueAnimator.ofInt(0, 120);
            if (!pulseAnimator.isRunning()) {
                pulseAnimator.setDuration(1000);
                pulseAnimator.setInterpolator(new LinearInterpolator());
                pulseAnimator.setRepeatCount(1);
                pulseAnimator.addUpdateListener(new AlphaUpdateListener(this));
                pulseAnimator.addListener(new AlphaAnimatorListener(this));
                pulseAnimator.start();
            }
        }
    }

    /**
     * The drag, fling, press and scale hooks all return false, so this layer never consumes those
     * events.
     */
    @Override
    public final boolean handleGesture(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    /**
     * A text counts as hit only when the tap is strictly inside its bounds, so a tap exactly on an
     * edge misses. The first match in list order wins. selectedHit is overwritten even with null,
     * so a tap on empty space makes a later updateSelectedText do nothing.
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        TextHit hit = null;

        if (textHits != null) for (int i = 0; i < textHits.size(); i++) {
            TextHit th = textHits.get(i);
            RectF bounds = th.bounds;
            if (bounds != null && x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
                hit = textHits.get(i);
                break;
            }
        }
        selectedHit = hit;
        boolean used = false;
        if (hit != null) {
            PosterText text = hit.posterText;
            // Only an editable text with a listener opens the editor, but any hit still consumes
            // the tap.
            if (tapListener != null && text != null && text.editable){
                maxLength = text.maxLength;
                PhotoEditorActivity.PosterTapListener tapListener1 = (PhotoEditorActivity.PosterTapListener) tapListener;
                PhotoEditorActivity activity = tapListener1.editor;
                PosterFragment textureFragment = activity.posterLayoutFragment;
                // An open poster layout fragment is removed first and the category selection
                // reset, so the keyboard panel is not covered by it.
                if (textureFragment != null) {
                    activity.removeFragment(textureFragment);
                    PhotoEditorActivity activity1 = tapListener1.editor;
                    activity1.posterLayoutFragment = null;
                    activity1.categoryFragment.resetSelection();
                }

                PhotoEditorActivity editor = tapListener1.editor;
                editor.loadingState = text;
                int max = text.maxLength;
                String currentVal = text.text;
                // The counter always starts at zero, for example "0/12" for a text whose maxLength
                // is 12, whatever the current text length.
                editor.titleText.setText("0/" + max);
                tapListener1.editor.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                tapListener1.editor.keyboardPanel.setAlpha(1.0F);
                tapListener1.editor.keyboardPanel.setVisibility(View.VISIBLE);
                tapListener1.editor.titleText.setVisibility(View.VISIBLE);
                tapListener1.editor.cancelTextButton.setVisibility(View.GONE);
                tapListener1.editor.editText.setText(currentVal + "");
                tapListener1.editor.editText.setHint(currentVal);
                tapListener1.editor.editText.setMaxLines(1);
                tapListener1.editor.editText.setSingleLine(true);
                try {
                    // Places the cursor at the end of the text, or at max when the text is longer.
                    // For example, a 15-character text with max 10 gets its cursor at 10.
                    // Exceptions from setSelection are swallowed.
                    if (currentVal.length()<=max) {
                        tapListener1.editor.editText.setSelection(currentVal.length());
                    }else {
                        tapListener1.editor.editText.setSelection(max);
                    }
                } catch (Exception e) {
                }
                // Types 2 and 3, which draw fills with generated dates, get a datetime keyboard.
                // Type 3 narrows it to the date variation, and every other type gets plain text
                // input.
                int type = text.type;
                if (type == 2) {
                    tapListener1.editor.editText.setInputType(InputType.TYPE_CLASS_DATETIME);
                } else if (type == 3) {
                    tapListener1.editor.editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
                } else {
                    tapListener1.editor.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                tapListener1.editor.editText.setFocusable(true);
                tapListener1.editor.editText.setFocusableInTouchMode(true);
                tapListener1.editor.editText.requestFocus();
                PhotoEditorActivity inputActivity = tapListener1.editor;
                // The keyboard is requested only after the field has been made focusable and given
                // focus.
                inputActivity.inputMethodManager.showSoftInput(inputActivity.editText, 0);
                PhotoEditorActivity activity2 = tapListener1.editor;
                OperatingFragment adjustFragment4 = activity2.adjustFragment4;
                if (adjustFragment4 != null) {
                    activity2.showFragment(adjustFragment4);
                    EditorHost fac = tapListener1.editor.filterController;
                    if (fac != null) {
                        fac.update();
                    }

                    // Clearing the field means a later tap skips this block until the activity
                    // sets adjustFragment4 again.
                    tapListener1.editor.adjustFragment4 = null;
                }
            }
            used = true;
        }else {
            // A miss on every text passes the tap to the filter controller, and its answer decides
            // whether the tap is consumed.
            if (tapListener != null) {
                OperatingFragment adjustFragment3 = ((PhotoEditorActivity.PosterTapListener) tapListener).editor.adjustFragment4;
                // A tap beside the texts selects the photo under it: the photos' layer lies below.
                EditorHost host = ((PhotoEditorActivity.PosterTapListener) tapListener).editor.filterController;
                if (host != null) {
                    used = host.onSingleTapUp(motionEvent);
                }
            }
        }
        reset();
        return used;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final void handleEvent(MotionEvent motionEvent) {
    }

    public final boolean handleAction(CommandEvent commandEvent) {
        return false;
    }

    /**
     * Records the incoming rectangle as baseBounds before the base class fits it. Returns false
     * whatever the base class does.
     */
    @Override
    public final boolean fitRect(RectF rectF, RectF resultRect, RectF baseRect, boolean preserveAspectRatio) {
        if (rectF != null && baseBounds != null) {
            baseBounds.set(rectF);
        }
        super.fitRect(rectF, resultRect, baseRect, preserveAspectRatio);
        return false;
    }

    /**
     * Writes an object of the form {LAYER: POSTER_BACKGROUND, PARAMS: {...}}, leaving out URI and
     * PATH when they are null. ORIGIN_WIDTH and ORIGIN_HEIGHT stay 0 until draw has taken its
     * snapshot. The lowercase origin_height key is a separate value, the current baseBounds
     * height.
     */
    @Override
    public final void serialize(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("LAYER");
        jsonWriter.value("POSTER_BACKGROUND");
        jsonWriter.name("PARAMS");
        jsonWriter.beginObject();
        if (uri != null) {
            jsonWriter.name("URI");
            jsonWriter.value(uri);
        }

        if (path != null) {
            jsonWriter.name("PATH");
            jsonWriter.value(path.toString());
        }

        jsonWriter.name("CUSTOM_IMAGE");
        jsonWriter.value(customImage);
        jsonWriter.name("SCALE");
        jsonWriter.value(scale);
        jsonWriter.name("WIDTH");
        jsonWriter.value(getWidth());
        jsonWriter.name("HEIGHT");
        jsonWriter.value(getHeight());
        if (originBounds != null) {
            jsonWriter.name("ORIGIN_WIDTH");
            jsonWriter.value(originBounds.width());
            jsonWriter.name("ORIGIN_HEIGHT");
            jsonWriter.value(originBounds.height());
        }
        // Each PosterText writes itself. Texts of types 2 to 6 carry the date or time string
        // generated by the last draw.
        if (posterLayout != null && posterLayout.texts != null) {
            jsonWriter.name("origin_height");
            jsonWriter.value(baseBounds.height());
            jsonWriter.name("posterLayoutId");
            jsonWriter.value(posterLayout.id);
            //遍历存储动态poster文字
            ArrayList<PosterText> posterTexts = posterLayout.texts;
            if (posterTexts != null) {
                jsonWriter.name("postCoverText");
                jsonWriter.beginArray();
                for (PosterText posterText : posterTexts) {
                    posterText.serialize(jsonWriter);
                }
                jsonWriter.endArray();
            }
        }

        jsonWriter.endObject();
        jsonWriter.endObject();
    }

    @Override
    public final void setVisibility(int visibility) {

    }

    /**
     * Both offsets are always 0.
     */
    public final int getOffsetX() {
        return 0;
    }

    public final int getOffsetY() {
        return 0;
    }

    @Override
    public final void draw(Canvas canvas) {
        // The bitmap is scaled to cover the whole layer and centred, so the overflow is cropped.
        // For example, a 200x100 bitmap in a 100x100 layer gives 200*100 > 100*100, so scale = 1
        // and tx = (100 - 200) / 2 = -50, cropping 50 pixels from each side.
        if (background instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
            if (imageMatrix != null) {
                float bw = bitmap.getWidth();
                float bh = bitmap.getHeight();
                float sw = getWidth();
                float sh = getHeight();
                float scale;
                float tx;
                float ty;

                if (bw * sh > sw * bh) {
                    // 按高度缩跟
                    scale = sh / bh;
                    tx = (sw - bw * scale) * 0.5f;
                    ty = 0;
                } else {
                    // 按宽度缩跟
                    scale = sw / bw;
                    tx = 0;
                    ty = (sh - bh * scale) * 0.5f;
                }
                tx = (sw / 2) - (sw / 2) + tx;
                ty = (sh / 2) - (sh / 2) + ty;
                imageMatrix.reset();
                imageMatrix.setScale(scale, scale);
                // The translation is rounded to whole pixels.
                imageMatrix.postTranslate(Math.round(tx), Math.round(ty));

                RectF bounds = new RectF();
                if (backgroundBounds != null) {
                    imageMatrix.mapRect(bounds, backgroundBounds);
                }
            }
            canvas.drawBitmap(bitmap, imageMatrix, strokePaint);
        } else if (background instanceof BitmapProvider) {
            Bitmap bitmap = ((BitmapProvider) background).getBitmap();
            if (bitmap != null) {
                if (backgroundBounds == null) {
                    backgroundBounds = new RectF(0, 0, getWidth(), getHeight());
                }
                canvas.drawBitmap(bitmap, null, backgroundBounds, this.strokePaint);
            }
        } else {
            //fill color
            canvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(), this.strokePaint);
        }

        if (backgroundBounds != null && posterLayout != null) {
            ArrayList<PosterText> posterTexts = posterLayout.texts;
            // originBounds is set once, from the bounds present at the first text draw. For
            // example, an origin width of 1000 with a later baseBounds width of 500 gives scaleX1
            // = 2, so a 48 px text is drawn at 24 px.
            if (originBounds.width() == 0) {
                originBounds.set(baseBounds);
            }
            //draw poster texts
            if (posterTexts == null || context2 == null || textHits == null)
                return;
            textHits.clear();
            for (int index = 0; index < posterTexts.size(); index++) {
                PosterText posterText = posterTexts.get(index);
                if (posterText!=null) {
                    String color = posterText.color;
                    String fontFamily = posterText.font;
                    float offsetY = posterText.height;
                    float offsetX = posterText.width;
                    String dateType = posterText.dateFormat;
                    String textAlign = posterText.align;
                    int textSize = DensityUtils.dpToPx(context2, posterText.textSize);
                    float x = posterText.posX;
                    float y = posterText.posY;
                    int contentType = posterText.type;
                    int maxWidth = posterText.maxWidth;
                    boolean canEdit = posterText.edited;
                    int maxWord = posterText.maxLength;
                    // Edited texts keep what the user typed. Otherwise types 2 to 6 regenerate
                    // their date, weekday or time and store it back into posterText.text, while
                    // types 0, 1 and unknown types use the stored text. Type 6 is the current time
                    // as HH:mm, such as 09:05.
                    String content = canEdit ? posterText.text :
                            contentType == 0 ? posterText.text :
                                    contentType == 2 ? posterText.text = DensityUtils.formatDate(dateType) :
                                            contentType == 1 ? posterText.text :
                                                    contentType == 3 ? posterText.text = DensityUtils.getDefaultDate() :
                                                            contentType == 4 ? posterText.text = DensityUtils.getWeekday() :
                                                                    contentType == 5 ? posterText.text = DensityUtils.getWeekday() + " . " + DensityUtils.formatDate(dateType) :
                                                                            //current time
                                                                            contentType == 6 ? posterText.text = "" + new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis())) :
                                                                                    posterText.text;
                    Matrix saveMatrix = new Matrix();
                    float[] xy = new float[2];
                    saveMatrix.set(imageMatrix);
                    // The poster position goes through the background's matrix. For a non-bitmap
                    // background the matrix keeps whatever it last held, identity at first.
                    saveMatrix.mapPoints(xy, new float[]{x, y});
                    Typeface typeface;
                    // An empty or "default" font gives the default typeface, and the two bold
                    // names give built-in bold faces. Any other name is loaded from the
                    // editor_font assets folder on every draw.
                    if (!"default".equals(fontFamily) && !TextUtils.isEmpty(fontFamily)) {
                        if ("DEFAULT_BOLD".equals(fontFamily)) {
                            typeface = Typeface.DEFAULT_BOLD;
                        } else if ("BOLD".equals(fontFamily)) {
                            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
                        } else {
                            typeface = Typeface.createFromAsset(assets, "editor_font/" + fontFamily);
                        }
                    } else {
                        typeface = Typeface.DEFAULT;
                    }
                    textPaint.setTypeface(typeface);
                    // Color.parseColor throws IllegalArgumentException for strings it cannot
                    // parse.
                    textPaint.setColor(Color.parseColor(color));
                    float scaleX1 = originBounds.width() / baseBounds.width();
                    textPaint.setTextSize(textSize / scaleX1);
                    //calculate delta scale
                    float scaleY2 = xy[1] / y;
                    float offsetYReal = offsetY * scaleY2;
                    float offsetXReal = offsetX * scaleY2;
                    int realOffsetY = (int) offsetYReal;
                    int realOffsetX = (int) offsetXReal;
                    // An empty text takes the scaled box width, so its hit area still has a size.
                    int textWidth = TextUtils.isEmpty(content) ? realOffsetX : DensityUtils.measureText(textPaint, content);
                    float scaleMaxWidth = maxWidth * scaleY2;
                    final int scaledMaxWidth = (int) scaleMaxWidth;
                    // Only edited, editable texts of type 0 or 1 that overflow are shortened.
                    // Prefixes are tried from longest to shortest, and the first that fits keeps
                    // one character fewer plus "...". For example, "Hello World" first fits at
                    // "Hello Wo" and becomes "Hello W...".
                    if (!TextUtils.isEmpty(content) && textWidth > scaledMaxWidth && contentType <= 1 && posterText.editable && canEdit) {
                        try {
                            if (TextUtils.isEmpty(content) || content.length() <= 0) {
                            } else {
                                for (int p = content.length(); p > 0; p--) {
                                    String sub = content.substring(0, p);
                                    int subTextWidth = DensityUtils.measureText(textPaint, sub);
                                    //need add ...
                                    if (subTextWidth <= scaledMaxWidth && p > 1) {
                                        content = sub = content.substring(0, p-1) + "...";
                                        break;
                                    }
                                }
                            }
                        } catch (StringIndexOutOfBoundsException e) {
                            if (TextUtils.isEmpty(content) || content.length() <= 0) {
                            } else {
                                String firstText = content.substring(0, 1);
                                int subTextWidth = DensityUtils.measureText(textPaint, firstText);
                                int max = Math.abs(scaledMaxWidth / subTextWidth);
                                //compare provide word count
                                if (max > maxWord) {
                                    max = maxWord;
                                }
                                //need add...flag
                                content = content.substring(0, max) + "...";
                            }
                        }
                    }

                    // Measures again after shortening, so the hit box matches the string actually
                    // drawn.
                    if (textWidth > scaledMaxWidth) {
                        textWidth = DensityUtils.measureText(textPaint, content);
                    }
                    // The box runs from 1.5 heights above the anchor to half a height above it,
                    // plus padding on both ends. For example, y = 300, height 40 and padding 10
                    // give top 230, bottom 290 and a text baseline at 280. Horizontally, left
                    // alignment starts at x, right alignment ends at x, and centre spans x ±
                    // width/2.
                    RectF hit = new RectF();
                    if ("left".equals(textAlign)) {
                        textPaint.setTextAlign(Paint.Align.LEFT);
                        hit.set(xy[0],
                                xy[1] - realOffsetY * 1.5f - textPadding,
                                xy[0] + textWidth,
                                xy[1] - realOffsetY / 2 + textPadding);
                    } else if ("right".equals(textAlign)) {
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                        hit.set(xy[0] - textWidth,
                                xy[1] - realOffsetY * 1.5f - textPadding,
                                xy[0],
                                xy[1] - realOffsetY / 2 + textPadding);
                    } else {
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        hit.set(xy[0] - textWidth / 2,
                                xy[1] - realOffsetY * 1.5f - textPadding,
                                xy[0] + textWidth / 2,
                                xy[1] - realOffsetY / 2 + textPadding);
                    }
                    // Every drawn text gets a hit entry, editable or not. onSingleTapUp checks
                    // editable itself.
                    TextHit hObj = new TextHit();
                    hObj.posterText = posterText;
                    hObj.bounds = hit;
                    textHits.add(hObj);
                    if (posterText.editable && showBorders) {
                        canvas.drawRect(hit, fillPaint);
                        canvas.drawRect(hit, borderPaint);
                    }
                    // An empty text still shows a translucent box marking its place unless
                    // hideEmptyText is set.
                    if ((TextUtils.isEmpty(content) && !hideEmptyText))
                        canvas.drawRect(hit, fillPaint);
                    //draw text
                    canvas.drawText(content, xy[0], xy[1] - realOffsetY / 2, textPaint);
                }
            }
        }
    }

    @Override
    public final void onProgress() {

    }

    /**
     * obj must be a Drawable or null, or the cast throws. A BitmapDrawable's bounds are its
     * intrinsic size. A BitmapProvider without a bitmap leaves the previous bounds in place, and
     * other drawables copy their own bounds. A null result makes draw fall back to the plain
     * rectangle.
     */
    @Override
    public final void onResult(Object obj) {
        background = (Drawable) obj;
        if (background != null) {
            if (background instanceof BitmapDrawable) {
                backgroundBounds = new RectF(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
            } else if (background instanceof BitmapProvider) {
                if (((BitmapProvider) background).getBitmap() != null) {
                    backgroundBounds = new RectF(0, 0, getWidth(), getHeight());
                }
            } else {
                backgroundBounds = new RectF(background.copyBounds());
            }
        }
        reset();
    }

    /**
     * Supplies no follow-up task.
     */
    @Override
    public final Task getFirstRequest() {
        return null;
    }
}
