/*
 * Adapter for a row of circular color swatches, loaded at construction from the asset
 * editor_color.json. Its keys color0, color1 and so on hold strings that Color.parseColor reads.
 * The selected swatch shows its selector views and the others show a plain swatch; position 1 uses
 * a white default drawable instead of its color. The selection changes through clicks, through
 * selectMatchingColor with an ARGB int, or through setSelected. Each of these records previous and
 * refreshes cells. Clicks also report the color to the ColorChangeListener, first as a preview and
 * then as a confirmation.
 */
package editor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

import app.shape2.CircleOutlineProvider;

public final class ColorAdapter extends RecyclerView.Adapter {
    public LayoutInflater colorInflater;
    public ColorAdapter.ColorChangeListener colorListener;
    /**
     * Starts at 1, the same swatch that selectMatchingColor(-1) returns to.
     */
    public int selected;
    public int previous;
    /**
     * Raw list of color strings in key order. It stays empty if the asset is missing or fails to
     * parse.
     */
    public ArrayList colors;
    public boolean selectable;

    public ColorAdapter(Context context) {
        this.selected = 1;
        this.selectable = true;
        this.colorInflater = LayoutInflater.from(context);
        context.getResources().getColor(R.color.editor_theme_color);
        this.colors = new ArrayList();
        AssetManager assets = context.getAssets();
        if (assets != null) {
            try (InputStream colorStream = assets.open("editor_color.json")) {
                String colorJson = IOUtils.toString(colorStream, "UTF-8");
                JSONObject json = JSON.parseObject(colorJson);
                if (json != null) {
                    // Keys are tried from color0 up to color(n-1), where n is the number of keys.
                    // A missing key is skipped, so a gap drops later entries. Example: keys color0
                    // and color2 give size 2, so only color0 and color1 are tried, and only color0
                    // loads.
                    for (int i = 0; i < json.size(); i++) {
                        String colorValue = json.getString("color" + i);
                        if (colorValue != null) {
                            this.colors.add(colorValue);
                        }
                    }
                }
            } catch (Exception e) {
                // Any read or parse failure is swallowed, keeping whatever colors were added
                // before it.
                ;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = this.colorInflater.inflate(R.layout.editor_adapter_circle_color_item, parent, false);
        return new ColorAdapter.ColorViewHolder(item);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColorAdapter.ColorViewHolder viewHolder = (ColorAdapter.ColorViewHolder) holder;
        if (position != -1) {
            // The string is parsed on every bind. An entry that is not a valid color string throws
            // IllegalArgumentException here.
            int colorValue = Color.parseColor((String) this.colors.get(position));
            if (position == this.selected) {
                viewHolder.selectorText.setVisibility(View.VISIBLE);
                viewHolder.selectView.setVisibility(View.VISIBLE);
                viewHolder.colorText.setVisibility(View.GONE);
            } else {
                viewHolder.colorText.setVisibility(View.VISIBLE);
                viewHolder.selectorText.setVisibility(View.GONE);
                viewHolder.selectView.setVisibility(View.GONE);
            }

            // Position 1 shows the white default drawable instead of a flat color. Its selected
            // ring still uses the parsed color.
            if (position == 1) {
                viewHolder.colorText.setBackgroundResource(R.drawable.editor_color_default_white_shape);
            } else {
                viewHolder.colorText.setBackgroundColor(colorValue);
            }

            viewHolder.selectView.setBackgroundColor(colorValue);
        }
    }

    public final int getSelectedColor(int color) {
        return this.colors != null && color < this.colors.size() && color >= 0 ? Color.parseColor((String) this.colors.get(this.selected)) : -1;
    }

    /**
     * -1 resets the selection to position 1. Any other int is turned into hex, and its first two
     * characters, the alpha byte, are replaced with '#'. Example: 0xFFFF0000 gives "ffff0000",
     * then "#ff0000". That matches an entry "#ff0000", but not "#FF0000", because the comparison
     * is case-sensitive.
     */
    public final void selectMatchingColor(int color) {
        if (color == -1) {
            this.previous = this.selected;
            this.notifyItemChanged(this.previous);
            this.selected = 1;
            this.notifyItemChanged(1);
        } else {
            String colorHex = Integer.toHexString(color);
            StringBuilder colorStr = new StringBuilder(colorHex);
            colorStr.replace(0, 2, "#");
            // From here on the parameter is reused as the loop index.
            color = 0;

            for (int count = this.colors.size(); color < count; ++color) {
                colorHex = colorStr.toString();
                // The first entry found inside the hex string wins. If nothing matches, the
                // selection stays as it was.
                if (colorHex.contains((String) this.colors.get(color))) {
                    if (this.selected != color) {
                        this.previous = this.selected;
                        this.notifyItemChanged(this.previous);
                        this.selected = color;
                        this.notifyItemChanged(color);
                    }
                    break;
                }
            }
        }
    }

    public final void setSelected(int selectedIndex) {
        // Nothing happens only when both the current and the new index are -1. In every other case
        // both cells are refreshed, even when the index is unchanged.
        if (this.selected == -1 && selectedIndex == -1) {
            ;
        } else {
            this.previous = this.selected;
            this.selected = selectedIndex;
            this.notifyItemChanged(selectedIndex);
            this.notifyItemChanged(this.previous);
        }
    }

    @Override
    public final int getItemCount() {
        return this.colors != null ? this.colors.size() : 0;
    }

    /**
     * A click calls onColorPreviewed and then onColorConfirmed in a row, passing the parsed int,
     * the position, and for confirmation the original string.
     */
    public interface ColorChangeListener {
        void onColorConfirmed(int confirmedColor, int confirmedIndex, String colorCode);

        void onColorPreviewed(int previewColor, int previewIndex);
    }

    public final class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatTextView colorText;
        public AppCompatTextView selectorText;
        public AppCompatTextView selectView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            this.colorText = itemView.findViewById(R.id.editor_adapter_brush_color_text);
            this.selectorText = (AppCompatTextView) itemView.findViewById(R.id.editor_adapter_brush_color_selector_text);
            this.selectView = (AppCompatTextView) itemView.findViewById(R.id.editor_adapter_brush_color_select);
            itemView.setOnClickListener(this);
            // Each of the three views is clipped to a circle by its outline provider.
            this.colorText.setOutlineProvider(new CircleOutlineProvider());
            this.colorText.setClipToOutline(true);
            this.selectorText.setOutlineProvider(new CircleOutlineProvider());
            this.selectorText.setClipToOutline(true);
            this.selectView.setOutlineProvider(new CircleOutlineProvider());
            this.selectView.setClipToOutline(true);
        }

        @Override
        public final void onClick(View v) {
            int position = this.getAdapterPosition();
            if (position != -1 && ColorAdapter.this.selectable) {
                ColorAdapter.this.previous = ColorAdapter.this.selected;
                // Clicking the current swatch again triggers no refresh and no callback.
                if (ColorAdapter.this.previous != position) {
                    ColorAdapter.this.selected = position;
                    ColorAdapter.this.notifyItemChanged(position);
                    if (ColorAdapter.this.previous >= 0) {
                        ColorAdapter.this.notifyItemChanged(ColorAdapter.this.previous);
                    }

                    if (ColorAdapter.this.colorListener != null) {
                        String colorCode = (String) ColorAdapter.this.colors.get(ColorAdapter.this.selected);
                        int colorValue = Color.parseColor(colorCode);
                        ColorAdapter.this.colorListener.onColorPreviewed(colorValue, position);
                        ColorAdapter.this.colorListener.onColorConfirmed(colorValue, position, colorCode);
                    }
                }
            }

        }
    }
}
