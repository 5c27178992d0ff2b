/*
 * Lists text background drawables, given as resource ids, as tiles whose container is the display
 * width divided by 5.3. Under a non-DEFAULT style, the selected tile's drawable is tinted with the
 * theme color and the others with tintColor. Under DEFAULT, the image's selected state marks the
 * choice instead. A tap with a listener set selects that tile, rebinds every row and passes a
 * one-based index to the editor callback of the listener, which must be a TextEditorFragment.
 */
package editor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

import app.editor.contract.EditorView2.BackgroundStyle;
import app.editor.contract.TextBackgroundCallback;
import editor.ui.TextEditorFragment;

import java.util.ArrayList;
import java.util.List;

public final class TextBackgroundAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    public Context context;
    public ArrayList backgrounds = new ArrayList<>();
    public TextBackgroundListener listener;
    /**
     * -1 means nothing is selected, so no tile is highlighted at first.
     */
    public int selectedIndex = -1;
    public int itemWidth;
    public BackgroundStyle backgroundType = BackgroundStyle.DEFAULT;
    public int tintColor = -16777216;

    public TextBackgroundAdapter(Context context, List<Integer> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (list != null) {
            this.backgrounds.clear();
            this.backgrounds.addAll(list);
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // E.g. 1080 px / 5.3 = 203.77, truncated to 203 px.
        this.itemWidth = (int) (dm.widthPixels / 5.3f);
    }

    @Override
    public int getItemCount() {
        return this.backgrounds != null ? this.backgrounds.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_adapter_text_background, parent, false);
        return new TextBackgroundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextBackgroundViewHolder backgroundViewHolder = (TextBackgroundViewHolder) holder;
        // Each element is a drawable resource id; every bind resets the background from it.
        backgroundViewHolder.backgroundImage.setBackgroundResource((Integer) (this.backgrounds.get(position)));
        if (this.backgroundType != BackgroundStyle.DEFAULT) {
            Drawable background = backgroundViewHolder.backgroundImage.getBackground();
            // SRC_ATOP colors only the pixels the drawable already paints, so the shape keeps its
            // outline.
            if (null != background) {
                if (position == this.selectedIndex) {
                    Resources resources = context.getResources();
                    int color = resources.getColor(R.color.editor_theme_color);
                    background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                } else {
                    background.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } else {
            // The DEFAULT style marks the choice through the view's selected state instead of a
            // color filter.
            backgroundViewHolder.backgroundImage.setSelected(position == this.selectedIndex);
        }
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public interface TextBackgroundListener {
    }

    public final class TextBackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView backgroundImage;
        public LinearLayout backgroundContainer;

        public TextBackgroundViewHolder(View view) {
            super(view);
            backgroundImage = view.findViewById(R.id.iv_text_background);
            backgroundContainer = view.findViewById(R.id.ll_text_background);
            ViewGroup.LayoutParams layoutParams = backgroundContainer.getLayoutParams();
            layoutParams.width = itemWidth;
            backgroundContainer.setLayoutParams(layoutParams);
            backgroundContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Without a listener the tap does nothing, not even updating the selection.
            int position = getLayoutPosition();
            if (listener != null) {
                setSelectedIndex(position);
                // The listener must be a TextEditorFragment, and its editorListener must be a
                // PhotoEditorActivity.TextEditCallback, for the casts here to succeed.
                TextEditorFragment editorFragment = (TextEditorFragment) listener;
                TextBackgroundCallback callback = editorFragment.editorListener;
                if (callback != null) {
                    // The editor counts backgrounds from 1
                    editorFragment.backgroundIndex = position + 1;
                    ((PhotoEditorActivity.TextEditCallback) callback)
                            .setTextBackgroundIndex(editorFragment.backgroundIndex);
                }
            }
        }
    }
}
