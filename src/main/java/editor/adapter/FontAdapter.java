/*
 * Lists font choices: each row shows a name from fontNames in the typeface loaded from the asset
 * path at the same index in fontPaths, and row 0 uses the default typeface. The row count follows
 * fontPaths while names come from a fixed array of ten, so fontPaths must have at most ten
 * entries. A click writes the chosen path into the TextEditorFragment held as listener and,
 * through the activity's current layer, applies the font to the selected text element, remeasures
 * it and redraws it. mode and textColor are read only when holders are created, so they must be
 * set before rows are laid out.
 */
package editor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

import app.edit.Layer;
import app.editor.contract.EditorView2;
import app.editor.contract.TextBackgroundCallback;
import app.editor.item.TextElement;
import app.editor.layer.TextLayer;
import app.shape2.DensityUtils;
import editor.ui.TextEditorFragment;

import java.util.ArrayList;

public final class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * When null, onBindViewHolder leaves every row unbound.
     */
    public AssetManager assets;
    public LayoutInflater inflater;
    /**
     * Asset-relative font paths, index-aligned with fontNames; entry 0 is never loaded as an
     * asset, but a click still writes it as the font name.
     */
    public ArrayList fontPaths = new ArrayList();
    public OnFontSelectListener listener;
    /**
     * Read only in the FontViewHolder constructor; holders that already exist keep their text
     * color.
     */
    public EditorView2.BackgroundStyle mode = EditorView2.BackgroundStyle.DEFAULT;
    public int textColor;
    public int[] fontNames = new int[]{
            R.string.editor_text_font_normal,
            R.string.editor_text_font_poiretone,
            R.string.editor_text_font_raleway,
            R.string.editor_text_font_rubikmonoone,
            R.string.editor_text_font_handlee,
            R.string.editor_text_font_dancing,
            R.string.editor_text_font_monoton,
            R.string.editor_text_font_limelight,
            R.string.editor_text_font_permanent,
            R.string.editor_text_font_orbitron
    };

    public FontAdapter(Context context, AssetManager assets) {
        this.inflater = LayoutInflater.from(context);
        this.assets = assets;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.editor_adapter_font_item, parent,  false);
        return new FontAdapter.FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FontAdapter.FontViewHolder fontHolder = (FontAdapter.FontViewHolder)holder;
        if (position != -1 && this.assets != null) {
            // The int overload of setText treats the value as a string resource id.
            fontHolder.fontText.setText(fontNames[position]);
            if(position != 0){
                // The typeface is read from assets again on every bind.
                Typeface typeface = Typeface.createFromAsset(this.assets, (String)this.fontPaths.get(position));
                fontHolder.fontText.setTypeface(typeface);
            }else{
                fontHolder.fontText.setTypeface(Typeface.DEFAULT);
            }

        }
    }

    @Override
    public int getItemCount() {
        return this.fontPaths != null ? this.fontPaths.size() : 0;
    }

    /**
     * Declares no methods; onClick casts listener to TextEditorFragment, so any other
     * implementation throws ClassCastException.
     */
    public interface OnFontSelectListener {
    }

    public class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView fontText;

        public FontViewHolder(@NonNull View itemView) {
            super(itemView);
            this.fontText = (TextView)itemView.findViewById(R.id.editor_adapter_font);
            this.fontText.setOnClickListener(this);
            // In default mode the layout's own text color is kept.
            if (mode != EditorView2.BackgroundStyle.DEFAULT){
                this.fontText.setTextColor(textColor);
            }
        }

        @Override
        public void onClick(View view) {
            final int position = this.getLayoutPosition();
            if (position != -1) {
                if (listener != null) {
                    String fontName = (String)fontPaths.get(position);
                    TextEditorFragment fragment = (TextEditorFragment)listener;
                    fragment.fontName = fontName;
                    TextBackgroundCallback textCallback = fragment.editorListener;
                    if (textCallback != null) {
                        // textCallback must be a PhotoEditorActivity.TextEditCallback, or the cast
                        // throws.
                        Layer layer = ((PhotoEditorActivity.TextEditCallback)textCallback).activity.currentItem.current;
                        // The element is changed only when the current layer is a TextLayer with a
                        // selected element; otherwise only fragment.fontName changes.
                        if (layer instanceof TextLayer) {
                            TextElement element = ((TextLayer)layer).getSelected();
                            if (element != null) {
                                StringBuilder builder = new StringBuilder();
                                builder.append("setTextFont =");
                                builder.append(fontName);
                                String textFont = builder.toString();
                                Log.e("TextElement", textFont);
                                // element.fontName must be set before the scale checks below,
                                // because they compare against it.
                                element.textStyle.fontName = fontName;
                                element.fontName = fontName;
                                String text = element.text.toString();
                                // The text is set again unchanged so the element rebuilds its
                                // layout with the new font name before it is measured.
                                element.updateText(text);
                                int textWidth = DensityUtils.measureText(element.textPaint, text);
                                // minTextWidth only ever shrinks, so it keeps the narrowest width
                                // measured across font changes.
                                if (textWidth < element.minTextWidth) {
                                    element.minTextWidth = textWidth;
                                }

                                // Some fonts render wider than the measured width, so it is scaled up.
                                int scaledWidth = textWidth;
                                float scale;
                                if ("editor_font/RubikMonoOne-Regular.ttf".equals(element.fontName)) {
                                    scale = 2.5F;
                                    scaledWidth = (int)((float)textWidth * scale);
                                } else if ("editor_font/PoiretOne-Regular.ttf".equals(element.fontName)) {
                                    scale = 1.3F;
                                    scaledWidth = (int)((float)textWidth * scale);
                                }

                                // Example: text "abc" with scaledWidth 250 and minTextWidth 100
                                // gives extraWidth 3 * 150 = 450; an unscaled font whose width
                                // equals minTextWidth gives 0.
                                int widthDelta = scaledWidth - element.minTextWidth;
                                element.extraWidth = text.length() * widthDelta;
                                // The fill paint and the stroke paint get the same typeface so
                                // outline and fill line up; refreshLayout then refresh redraw the
                                // element.
                                Typeface typeface = element.loadTypeface(fontName);
                                element.textPaint.setTypeface(typeface);
                                element.strokePaint.setTypeface(typeface);
                                element.refreshLayout();
                                element.refresh();
                            }
                        }
                    }
                }
            }
        }
    }

}
