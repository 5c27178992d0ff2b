package app.editor.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import app.brush.TextStyle2;

import app.edit.BatchTask;
import app.brush.TextStyle2;
import app.edit.DeserializeContext;
import app.editor.contract.OnPosterListener;
import app.editor.layer.EditorContext;
import app.shape2.DensityUtils;

/**
 * A text of a TextLayer: the text laid out with textPaint (widest line wide), outlined with
 * strokePaint when hasStroke, over a backgroundPaint box when hasBackground, each line bent along
 * an arc of curve degrees. The first layout places it at (posX, posY) when moved is set, otherwise
 * at the layer's centre.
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
    public boolean hasStroke;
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
    /**
     * The text panel's spacing for the columns of vertical text: its slider value / 350.
     */
    public float columnSpacing;
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * "left", "center" or "right", as saved.
     */
    public String alignName = "center";
    public boolean hasBackground;
    public int backgroundColor = Color.TRANSPARENT;
    public int backgroundAlpha = 255;
    /**
     * The font's asset path; null or "default" is the default typeface.
     */
    public String fontName;
    public int minTextWidth = Integer.MAX_VALUE;
    public int extraWidth;
    /**
     * The colour picker that samples the picture under the text (TextEditorFragment).
     */
    public boolean absorbShown;
    public boolean absorbEnabled;
    /**
     * The picture under the text, which the colour picker samples; cropping when it is a cropped
     * copy that the element recycles.
     */
    public Bitmap previewBitmap;
    public boolean cropping;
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
     * textBounds grown by the shadow's offset and radius: the content box.
     */
    public final RectF shadowBounds = new RectF();
    /**
     * The style the text panel shows: its raw values, which the panel and the activity write
     * beside the element's own fields.
     */
    public TextStyle2 textStyle = new TextStyle2();
    /**
     * Set once a style's values were put on the paints; until then getTextState reads the
     * style back from the element's fields.
     */
    public boolean styleApplied;
    /**
     * The host a tap on this text opens its panels in; null for a text that opens none.
     */
    public OnPosterListener posterListener;
    /**
     * Moves a copied text off its original by a random step.
     */
    public final Random random = new Random();
    /**
     * The texture the text is filled with, as the style gives it.
     */
    public int textureIndex;
    /**
     * The arc each line is bent along, in degrees; above 0 bends up, below 0 down.
     */
    public int curve;
    /**
     * Set when the text must be laid out again, or its box updated, at the next draw.
     */
    public final AtomicBoolean layoutDirty = new AtomicBoolean();
    public final AtomicBoolean boundsDirty = new AtomicBoolean();

    public TextElement(EditorContext layer) {
        super(layer);
        // the host replaces the typed text of a selected element of type 8, a text
        elementType = 8;
        baseTextSize = DensityUtils.dpToPx(layer.context, 24.0F);
        textSize = baseTextSize;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        backgroundPaint.setStyle(Paint.Style.FILL);
        applyPaints();
    }

    public void append(CharSequence value) {
        text.append(value);
        refreshLayout();
    }

    public void clear() {
        text.clear();
    }

    /**
     * Replaces the text and lays it out again.
     */
    public void updateText(String value) {
        text.clear();
        text.append(value);
        refreshLayout();
    }

    /**
     * The typeface of an asset font path; the default one when it can't be read.
     */
    public Typeface loadTypeface(String path) {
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
    public void refreshLayout() {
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
        if (curve != 0) {
            // The ends of the widest line leave the straight line by the arc's sagitta.
            double sweep = Math.toRadians(Math.min(Math.abs(curve), 360));
            float sagitta = (float) (width / sweep * (1.0 - Math.cos(sweep / 2.0)));
            if (curve > 0) {
                textBounds.bottom += sagitta;
            } else {
                textBounds.top -= sagitta;
            }
        }
        updateShadowBounds();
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
     * Bends the lines along an arc of the given degrees and lays the text out again.
     */
    public void applyCurve(int curve) {
        this.curve = curve;
        if (textLayout != null) {
            refreshLayout();
        }
    }

    /**
     * Grows the content box by the shadow, so the box and the hit test cover it.
     */
    public void updateShadowBounds() {
        shadowBounds.set(textBounds);
        if (hasShadow) {
            RectF shadow = new RectF(textBounds);
            shadow.offset(shadowDx, shadowDy);
            shadow.inset(-shadowRadius, -shadowRadius);
            shadowBounds.union(shadow);
        }
        boundsDirty.set(true);
    }

    public void setTextAlpha(int alpha) {
        textAlpha = alpha;
        textPaint.setAlpha(alpha);
    }

    /**
     * Lays out or boxes the text now when a change waits for it, and redraws.
     */
    public void update() {
        applyPending();
        refresh();
    }

    private void applyPending() {
        if (layoutDirty.getAndSet(false) && textLayout != null) {
            refreshLayout();
        }
        if (boundsDirty.getAndSet(false)) {
            updateBounds();
        }
    }

    @Override
    public void prepareDraw(Canvas canvas) {
        applyPending();
        super.prepareDraw(canvas);
    }

    /**
     * The style for the text panel; one no style was applied to is read back from the fields.
     */
    public TextStyle2 getTextState() {
        if (!styleApplied) {
            textStyle.fontName = fontName == null ? "default" : fontName;
            textStyle.textColor = textColor;
            textStyle.textAlpha = textAlpha;
            textStyle.strokeWidth = strokeWidth;
            textStyle.strokeColor = strokeColor;
            textStyle.shadowColor = shadowColor;
            textStyle.shadowDx = shadowDx / 2.0F;
            textStyle.shadowDy = shadowDy / 2.0F;
            textStyle.shadowRadius = Math.max(shadowRadius - 1.0F, 0.0F);
            textStyle.backgroundColor = backgroundColor;
            textStyle.backgroundAlpha = backgroundAlpha;
            textStyle.letterSpacing = letterSpacing * 500.0F;
            textStyle.lineSpacing = lineSpacing;
            textStyle.alignment = alignment;
            textStyle.textSizeOffset = textSize - baseTextSize;
            textStyle.curve = curve;
        }
        return textStyle;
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
        return textLayout == null ? null : shadowBounds;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (hasBackground) {
            canvas.drawRect(textBounds, backgroundPaint);
        }
        if (curve != 0) {
            if (hasStroke) {
                drawCurved(canvas, strokePaint);
            }
            drawCurved(canvas, textPaint);
            return;
        }
        if (hasStroke && strokeLayout != null) {
            strokeLayout.draw(canvas);
        }
        textLayout.draw(canvas);
    }

    /**
     * Draws each line along an arc as long as the line, its middle on the line's baseline.
     */
    private void drawCurved(Canvas canvas, TextPaint paint) {
        float sweep = Math.min(Math.abs(curve), 360);
        for (int i = 0; i < textLayout.getLineCount(); i++) {
            float left = textLayout.getLineLeft(i);
            float right = textLayout.getLineRight(i);
            if (right <= left) {
                continue;
            }
            float radius = (float) ((right - left) / Math.toRadians(sweep));
            float centerX = (left + right) / 2.0F;
            float baseline = textLayout.getLineBaseline(i);
            Path arc = new Path();
            if (curve > 0) {
                arc.addArc(new RectF(centerX - radius, baseline, centerX + radius, baseline + 2.0F * radius),
                        270.0F - sweep / 2.0F, sweep);
            } else {
                arc.addArc(new RectF(centerX - radius, baseline - 2.0F * radius, centerX + radius, baseline),
                        90.0F + sweep / 2.0F, -sweep);
            }
            String line = text.subSequence(textLayout.getLineStart(i), textLayout.getLineEnd(i)).toString();
            canvas.drawTextOnPath(line.replace("\n", ""), arc, 0.0F, 0.0F, paint);
        }
    }

    @Override
    public void release() {
        if (previewBitmap != null && cropping && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        previewBitmap = null;
    }

    /**
     * Sets the paints from the style fields.
     */
    private void applyPaints() {
        Typeface typeface = loadTypeface(fontName);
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
        writer.name("StrokeEnabled").value(hasStroke);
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
        writer.name("BackgroundEnabled").value(hasBackground);
        writer.name("BackgroundColor").value(backgroundColor);
        writer.name("BackgroundAlpha").value(backgroundAlpha);
        writer.name("Curve").value(curve);
        if (fontName != null) {
            writer.name("FontPath").value(fontName);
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
        hasStroke = object.getBooleanValue("StrokeEnabled");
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
        hasBackground = object.getBooleanValue("BackgroundEnabled");
        backgroundColor = object.getIntValue("BackgroundColor");
        backgroundAlpha = object.containsKey("BackgroundAlpha") ? object.getIntValue("BackgroundAlpha") : backgroundAlpha;
        fontName = object.getString("FontPath");
        curve = object.getIntValue("Curve");
        applyPaints();
        placed = true;
        updateText(object.getString("Text") == null ? "" : object.getString("Text"));
        return super.deserialize(object, context);
    }
}
