package app.editor.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import app.edit.BatchTask;
import app.brush.TextStyle2;
import app.edit.DeserializeContext;
import app.editor.contract.OnPosterListener;
import app.editor.layer.EditorContext;
import app.shape2.DensityUtils;

/**
 * A text of a TextLayer: the text laid out with textPaint (widest line wide), outlined with
 * strokePaint when strokeEnabled, over a backgroundPaint box when backgroundEnabled. The first
 * layout places it at (posX, posY) when moved is set, otherwise at the layer's centre.
 */
public final class TextElement extends BaseElement {

    public final SpannableStringBuilder text = new SpannableStringBuilder();
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The size a style's textSizeOffset is added to: 24 dp.
     */
    public final float baseTextSize;
    public float textSize;
    public int textColor = Color.WHITE;
    public int textAlpha = 255;
    public boolean strokeEnabled;
    public float strokeWidth;
    public int strokeColor = Color.BLACK;
    public boolean hasShadow;
    public float shadowDx;
    public float shadowDy;
    public float shadowRadius;
    public int shadowColor = Color.BLACK;
    /**
     * In ems, as Paint.setLetterSpacing takes it.
     */
    public float letterSpacing;
    /**
     * Extra pixels between lines.
     */
    public float lineSpacing;
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * "left", "center" or "right", as saved.
     */
    public String alignName = "center";
    public boolean backgroundEnabled;
    public int backgroundColor = Color.TRANSPARENT;
    public int backgroundAlpha = 255;
    /**
     * The font's asset path; null is the default typeface.
     */
    public String fontPath;
    public int minTextWidth = Integer.MAX_VALUE;
    public int extraWidth;
    /**
     * The colour picker that samples the picture under the text (TextEditorFragment).
     */
    public boolean absorbShown;
    public boolean absorbEnabled;
    public Bitmap absorbBitmap;
    public boolean recycleAbsorbBitmap;
    public int absorbTarget;
    /**
     * A text added to a disabled layer goes to (posX, posY) and is left unselected.
     */
    public boolean moved;
    public float posX;
    public float posY;
    public boolean selected = true;
    public boolean placed;
    public StaticLayout textLayout;
    public StaticLayout strokeLayout;
    public final RectF textBounds = new RectF();
    /**
     * The host a tap on this text opens its panels in; null for a text that opens none.
     */
    public OnPosterListener posterListener;

    public TextElement(EditorContext layer) {
        super(layer);
        baseTextSize = DensityUtils.dpToPx(layer.context, 24.0F);
        textSize = baseTextSize;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        backgroundPaint.setStyle(Paint.Style.FILL);
        applyPaints();
    }

    public void append(CharSequence value) {
        text.append(value);
    }

    /**
     * Replaces the text and lays it out again.
     */
    public void updateText(String value) {
        text.clear();
        text.append(value);
        updateTextLayout();
    }

    /**
     * The typeface of an asset font path; the default one when it can't be read.
     */
    public Typeface createTypeface(String path) {
        if (path == null || "default".equals(path)) {
            return Typeface.DEFAULT;
        }
        try {
            return Typeface.createFromAsset(layer.context.getAssets(), path);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    /**
     * Lays the text out again with the current paints and spacing; the content box follows, and
     * the text keeps its centre on the layer.
     */
    public void updateTextLayout() {
        float centerX = frameRect.centerX();
        float centerY = frameRect.centerY();
        int width = 0;
        StaticLayout measure = build(textPaint, Integer.MAX_VALUE / 2);
        for (int i = 0; i < measure.getLineCount(); i++) {
            width = Math.max(width, (int) Math.ceil(measure.getLineWidth(i)));
        }
        width = Math.max(width, 1);
        textLayout = build(textPaint, width);
        strokeLayout = build(strokePaint, width);
        textBounds.set(0.0F, 0.0F, width, textLayout.getHeight());
        updateBounds();
        if (placed) {
            translateTo(centerX, centerY);
        } else {
            place();
        }
    }

    private StaticLayout build(TextPaint paint, int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(alignment)
                .setLineSpacing(lineSpacing, 1.0F)
                .setIncludePad(false)
                .build();
    }

    /**
     * Puts the text in its first place once both the layer's bounds and the text's are known.
     */
    private void place() {
        if (placed || textLayout == null || layerRect.isEmpty()) {
            return;
        }
        placed = true;
        if (moved) {
            translateTo(posX, posY);
        } else {
            translateTo(layerRect.centerX(), layerRect.centerY());
        }
    }

    @Override
    public void onLayoutChanged(RectF full, RectF pan, RectF clip, boolean refresh) {
        super.onLayoutChanged(full, pan, clip, refresh);
        place();
    }

    /**
     * A tap selected the text.
     */
    public void onSelect() {
        selected = true;
        refresh();
    }

    @Override
    public RectF getDrawBounds() {
        return textLayout == null ? null : textBounds;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (backgroundEnabled) {
            canvas.drawRect(textBounds, backgroundPaint);
        }
        if (strokeEnabled && strokeLayout != null) {
            strokeLayout.draw(canvas);
        }
        textLayout.draw(canvas);
    }

    @Override
    public void release() {
        if (absorbBitmap != null && recycleAbsorbBitmap && !absorbBitmap.isRecycled()) {
            absorbBitmap.recycle();
        }
        absorbBitmap = null;
    }

    /**
     * Sets the paints from the style fields.
     */
    private void applyPaints() {
        Typeface typeface = createTypeface(fontPath);
        for (TextPaint paint : new TextPaint[]{textPaint, strokePaint}) {
            paint.setTypeface(typeface);
            paint.setTextSize(textSize);
            paint.setLetterSpacing(letterSpacing);
        }
        textPaint.setColor(textColor);
        textPaint.setAlpha(textAlpha);
        if (hasShadow) {
            textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        } else {
            textPaint.clearShadowLayer();
        }
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAlpha(backgroundAlpha);
    }

    /**
     * The text's style as the text panel shows it.
     */
    public TextStyle2 getTextState() {
        TextStyle2 state = new TextStyle2();
        if (fontPath != null) {
            state.fontName = fontPath;
        }
        state.textSize = textSize;
        state.textColor = textColor;
        state.textAlpha = textAlpha;
        state.strokeWidth = strokeEnabled ? strokeWidth : 0.0F;
        state.strokeColor = strokeColor;
        state.shadowDx = shadowDx;
        state.shadowDy = shadowDy;
        state.shadowRadius = hasShadow ? shadowRadius : 0.0F;
        state.shadowColor = shadowColor;
        state.letterSpacing = letterSpacing;
        state.lineSpacing = lineSpacing;
        state.alignment = alignment;
        state.backgroundColor = backgroundEnabled ? backgroundColor : Color.TRANSPARENT;
        state.backgroundAlpha = backgroundAlpha;
        return state;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        super.serialize(writer);
        writer.endObject();
    }

    @Override
    public void serializeExtra(JsonWriter writer) throws IOException {
        writer.name("Text").value(text.toString());
        writer.name("TextSize").value(textSize);
        writer.name("TextColor").value(textColor);
        writer.name("TextAlpha").value(textAlpha);
        writer.name("StrokeEnabled").value(strokeEnabled);
        writer.name("StrokeWidth").value(strokeWidth);
        writer.name("StrokeColor").value(strokeColor);
        writer.name("HasShadow").value(hasShadow);
        writer.name("ShadowDx").value(shadowDx);
        writer.name("ShadowDy").value(shadowDy);
        writer.name("ShadowRadius").value(shadowRadius);
        writer.name("ShadowColor").value(shadowColor);
        writer.name("LetterSpacing").value(letterSpacing);
        writer.name("LineSpacing").value(lineSpacing);
        writer.name("Align").value(alignName);
        writer.name("BackgroundEnabled").value(backgroundEnabled);
        writer.name("BackgroundColor").value(backgroundColor);
        writer.name("BackgroundAlpha").value(backgroundAlpha);
        if (fontPath != null) {
            writer.name("FontPath").value(fontPath);
        }
    }

    /**
     * Restores the style and the text, then the saved matrix; the text keeps that place.
     */
    @Override
    public BatchTask deserialize(JSONObject object, DeserializeContext context) {
        textSize = object.containsKey("TextSize") ? object.getFloatValue("TextSize") : baseTextSize;
        textColor = object.containsKey("TextColor") ? object.getIntValue("TextColor") : textColor;
        textAlpha = object.containsKey("TextAlpha") ? object.getIntValue("TextAlpha") : textAlpha;
        strokeEnabled = object.getBooleanValue("StrokeEnabled");
        strokeWidth = object.getFloatValue("StrokeWidth");
        strokeColor = object.getIntValue("StrokeColor");
        hasShadow = object.getBooleanValue("HasShadow");
        shadowDx = object.getFloatValue("ShadowDx");
        shadowDy = object.getFloatValue("ShadowDy");
        shadowRadius = object.getFloatValue("ShadowRadius");
        shadowColor = object.getIntValue("ShadowColor");
        letterSpacing = object.getFloatValue("LetterSpacing");
        lineSpacing = object.getFloatValue("LineSpacing");
        String align = object.getString("Align");
        if ("left".equals(align)) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
            alignName = align;
        } else if ("right".equals(align)) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
            alignName = align;
        }
        backgroundEnabled = object.getBooleanValue("BackgroundEnabled");
        backgroundColor = object.getIntValue("BackgroundColor");
        backgroundAlpha = object.containsKey("BackgroundAlpha") ? object.getIntValue("BackgroundAlpha") : backgroundAlpha;
        fontPath = object.getString("FontPath");
        applyPaints();
        placed = true;
        updateText(object.getString("Text") == null ? "" : object.getString("Text"));
        return super.deserialize(object, context);
    }
}
