package app.ui.beauty;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.video.BeautyMode;

import com.fenvaro.tucamera.R;

/**
 * The skin tab of the beauty panel: one row with the skin type (cycling the three skin modes),
 * smoothing, whitening, ruddy or sharpen, and the beauty switch. The click listeners keep the
 * state here and report it to listener.
 */
public final class BeautyController extends RecyclerView.Adapter<BeautyController.BeautyViewHolder> {

    public final Context context;
    public BeautyListener listener;
    public BeautyMode mode = BeautyMode.Beauty;
    /**
     * The effect the last tap chose ("smoothing", "whitening", "ruddy" or "sharpen"); empty after
     * beauty-off.
     */
    public String effectName = "";
    public boolean active;
    /**
     * Set by beauty-off, so the next skin-type tap keeps the mode.
     */
    public boolean skipNextToggle;
    /**
     * While set, effect taps change the effect but not active.
     */
    public boolean toggleLocked;
    public ColorStateList textColor;
    public ColorStateList iconTint;

    public BeautyController(Context context) {
        this.context = context;
    }

    @Override
    public final BeautyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lsq_recycler_skin_item_layout, parent, false);
        return new BeautyViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(BeautyViewHolder holder, int position) {
        holder.skinTypeIcon.setOnClickListener(new SkinTypeClickListener(this, holder));
        holder.smoothingIcon.setOnClickListener(new SmoothingClickListener(this, holder));
        holder.whiteningIcon.setOnClickListener(new WhiteningClickListener(this, holder));
        holder.ruddySharpenIcon.setOnClickListener(new RuddySharpenClickListener(this, holder));
        holder.onOffView.setOnClickListener(new BeautyOffClickListener(this, holder));
        // A null colour keeps the layout's own styling.
        if (textColor != null) {
            for (TextView label : new TextView[]{holder.skinTypeLabel, holder.smoothingLabel,
                    holder.whiteningLabel, holder.ruddySharpenLabel, holder.onOffText}) {
                label.setTextColor(textColor);
            }
        }
        if (iconTint != null) {
            for (ImageView icon : new ImageView[]{holder.skinTypeIcon, holder.smoothingIcon,
                    holder.whiteningIcon, holder.ruddySharpenIcon}) {
                ImageViewCompat.setImageTintList(icon, iconTint);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return 1;
    }

    /**
     * Told when a skin preset is chosen or cleared.
     */
    public interface BeautyListener {
        void onBeautyChanged(String name, BeautyMode mode, boolean showSeekbar);

        void onBeautyOff();
    }

    public static final class BeautyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView skinTypeIcon;
        public final TextView skinTypeLabel;
        public final ImageView smoothingIcon;
        public final TextView smoothingLabel;
        public final ImageView whiteningIcon;
        public final TextView whiteningLabel;
        public final ImageView ruddySharpenIcon;
        public final TextView ruddySharpenLabel;
        public final View onOffView;
        public final TextView onOffText;

        public BeautyViewHolder(View view) {
            super(view);
            skinTypeIcon = view.findViewById(R.id.lsq_skin_type_icon);
            skinTypeLabel = view.findViewById(R.id.lsq_skin_type_label);
            smoothingIcon = view.findViewById(R.id.lsq_smoothing_icon);
            smoothingLabel = view.findViewById(R.id.lsq_smoothing_label);
            whiteningIcon = view.findViewById(R.id.lsq_whitening_icon);
            whiteningLabel = view.findViewById(R.id.lsq_whitening_label);
            ruddySharpenIcon = view.findViewById(R.id.lsq_ruddy_sharpen_icon);
            ruddySharpenLabel = view.findViewById(R.id.lsq_ruddy_sharpen_label);
            onOffView = view.findViewById(R.id.lsq_beauty_on_off);
            onOffText = view.findViewById(R.id.lsq_beauty_on_off_text);
        }
    }
}
