/*
 * Backs a RecyclerView list of face-reshaping parameters, with one row for each name in
 * FaceBeautyDefaults.faceParamNames. It tracks which row is selected and which parameters carry a
 * value. The selected index is saved under "PLASTIC_POSITION" in the settings store by the
 * constructor, by clearSelection and by BeautyItemClickListener, which also flips enabled and
 * updates the record screen. applyValue keeps two maps: changedValues holds values that differ
 * from their defaults and drives hasChanges, and appliedValues holds nonzero values and drives
 * each row's changed indicator. Integer payloads 0 to 3 let a row refresh only its colors,
 * selection, enabled state or indicator.
 */
package app.ui.beauty;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.media.DelegatingPreferences;
import app.util3.ResourceIds;
import app.video.FaceBeautyDefaults;

import com.fenvaro.tucamera.R;

import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import androidx.core.view.ViewCompat;

import org.lasque.tusdkpulse.core.TuSdkContext;

public final class BeautyAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final DelegatingPreferences settingsStore;
    /**
     * Maps a parameter name to its current value, and keeps it only while the value's magnitude is
     * at least 0.01. A name's presence here decides whether its row shows the changed indicator.
     */
    public final HashMap<String, Float> appliedValues = new HashMap<>();
    /**
     * Maps a parameter name to its value, only for names that have a default and whose value is at
     * least 0.01 away from that default. An empty map makes hasChanges return false.
     */
    public final HashMap<String, Float> changedValues = new HashMap<>();
    /**
     * Index into faceParamNames of the highlighted row, or -1 when no row is selected.
     */
    public int selectedPosition = -1;
    /**
     * When false, the selected row is drawn unselected even though selectedPosition still points
     * to it. Tapping the same row again toggles this flag.
     */
    public boolean enabled = true;
    /**
     * BeautyItemClickListener casts this to the record view's listener holder, so any value
     * assigned here must be of that type.
     */
    public SelectionListener listener;
    /**
     * Optional colors, applied on a full bind and on payload 0. When null, the layout's own colors
     * stay.
     */
    public ColorStateList textColor;
    public ColorStateList iconTint;

    public BeautyAdapter(Context context, DelegatingPreferences settingsStore) {
        this.context = context;
        this.settingsStore = settingsStore;
        if (settingsStore != null) {
            // Restores the last saved selection. A saved index past the end of the list is clamped
            // to the last row: 7 with 5 names becomes 4.
            selectedPosition = settingsStore.getInt("PLASTIC_POSITION", -1);
            if (selectedPosition >= FaceBeautyDefaults.faceParamNames.size()) {
                selectedPosition = FaceBeautyDefaults.faceParamNames.size() - 1;
            }
        }
    }

    /**
     * Records a parameter's new value in both maps. The row's indicator is refreshed only when the
     * name enters or leaves appliedValues. The 0.01 tolerance treats near values as equal: with a
     * default of 0.5, a value of 0.505 removes the name from changedValues. A name with no default
     * never enters changedValues.
     */
    public final void applyValue(String paramName, float value) {
        int paramIndex;
        Float defaultValue = FaceBeautyDefaults.faceParamDefaults.get(paramName);
        if (defaultValue != null) {
            if (Math.abs(value - defaultValue) < 0.01f) {
                changedValues.remove(paramName);
            } else {
                changedValues.put(paramName, value);
            }
        }

        paramIndex = FaceBeautyDefaults.faceParamNames.indexOf(paramName);
        if (Math.abs(value) < 0.01f) {
            if (appliedValues.containsKey(paramName)) {
                appliedValues.remove(paramName);
                // Payload 3 rebinds only the indicator's visibility.
                notifyItemChanged(paramIndex, 3);
            }
        } else if (appliedValues.containsKey(paramName)) {
            appliedValues.put(paramName, value);
        } else {
            appliedValues.put(paramName, value);
            notifyItemChanged(paramIndex, 3);
        }
    }

    /**
     * Drops the selection and sets enabled to false, saving -1 so the next adapter starts with no
     * row selected. Only the previously selected row is redrawn, and it gets a full rebind because
     * no payload is passed.
     */
    public final void clearSelection() {
        int previousSelection = this.selectedPosition;
        selectedPosition = -1;
        enabled = false;
        DelegatingPreferences setting = settingsStore;
        if (setting != null) {
            setting.putInt("PLASTIC_POSITION", -1);
        }
        if (previousSelection != -1) {
            notifyItemChanged(previousSelection);
        }
    }

    /**
     * True while any parameter differs from its default by 0.01 or more.
     */
    public final boolean hasChanges() {
        return !this.changedValues.isEmpty();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with a null parent, so the item root's layout_ attributes are not
        // resolved against the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsq_recycler_beauty_item_layout, null);
        return new BeautyItemHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        BeautyItemHolder holder = (BeautyItemHolder) _holder;
        String paramName = FaceBeautyDefaults.faceParamNames.get(position);
        if (position == -1) {
            holder.changedIndicator.setVisibility(View.INVISIBLE);
        } else if (appliedValues.containsKey(paramName)) {
            holder.changedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.changedIndicator.setVisibility(View.INVISIBLE);
        }

        // A row looks selected only when three things hold: it is selectedPosition, its position
        // is not -1, and enabled is true.
        boolean selected = selectedPosition == position && position != -1;
        holder.levelImage.setSelected(enabled && selected);
        holder.nameView.setSelected(enabled && selected);
        holder.changedIndicator.setSelected(enabled && selectedPosition == position);

        boolean hasSelection = position != -1;
        holder.nameView.setEnabled(hasSelection);
        holder.levelImage.setEnabled(hasSelection);

        // The icon and label are found by resource name built from the parameter, for example
        // "lsq_ic_" plus the name. When getResourceId returns -1, the raw parameter name is shown
        // instead.
        holder.levelImage.setImageResource(TuSdkContext.getDrawableResId("lsq_ic_" + paramName));
        int textId = ResourceIds.getResourceId("string", "lsq_beauty_" + paramName);
        if (-1 != textId) {
            holder.nameView.setText(textId);
        } else {
            holder.nameView.setText(paramName);
        }

        if (textColor != null) {
            holder.nameView.setTextColor(textColor);
        }

        if (iconTint != null) {
            ImageViewCompat.setImageTintList(holder.levelImage, iconTint);
            ViewCompat.setBackgroundTintList(holder.changedIndicator, iconTint);
        }

        // Each bind attaches a new listener tied to this holder, so the clicked position is read
        // from the holder at click time.
        holder.itemView.setOnClickListener(new BeautyItemClickListener(this, holder));
    }

    // Payload handling for partial updates
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder _holder, int index, List payloads) {
        // Only the first payload is acted on. An empty list falls back to the full bind.
        BeautyItemHolder beautyItemHolder = (BeautyItemHolder) _holder;
        if (payloads.isEmpty()) {
            onBindViewHolder(beautyItemHolder, index);
            return;
        }

        Object payload = payloads.get(0);
        // Payload codes: 0 reapplies textColor and iconTint, 1 redraws selection, 2 redraws the
        // enabled state, and 3 redraws the changed indicator. Any other value does nothing. Each
        // payload must be an Integer for this cast.
        switch ((Integer) payload) {
            case 0:
                if (textColor != null) {
                    beautyItemHolder.nameView.setTextColor(textColor);
                }
                if (iconTint != null) {
                    ImageViewCompat.setImageTintList(beautyItemHolder.levelImage, iconTint);
                    ViewCompat.setBackgroundTintList(beautyItemHolder.changedIndicator, iconTint);
                }
                break;
            case 1:
                if (index != -1) {
                    boolean selected = selectedPosition == index;
                    beautyItemHolder.nameView.setSelected(enabled && selected);
                    beautyItemHolder.changedIndicator.setSelected(enabled && selected);
                    beautyItemHolder.levelImage.setSelected(enabled && selected);
                }
                break;
            case 2:
                // Here the enabled state depends on whether any row is selected at all, not on
                // this row's own position.
                beautyItemHolder.nameView.setEnabled(selectedPosition != -1);
                beautyItemHolder.levelImage.setEnabled(selectedPosition != -1);
                break;
            case 3:
                if (index != -1) {
                    String paramName = FaceBeautyDefaults.faceParamNames.get(index);
                    if (appliedValues.containsKey(paramName)) {
                        beautyItemHolder.changedIndicator.setVisibility(View.VISIBLE);
                    } else {
                        beautyItemHolder.changedIndicator.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final int getItemCount() {
        // The row count follows the shared parameter name list directly.
        return FaceBeautyDefaults.faceParamNames.size();
    }

    /**
     * Declares no methods. The click listener casts an instance to the record view's listener
     * holder.
     */
    public interface SelectionListener {
    }

    /**
     * Caches a row's icon, label and changed indicator. The SRC_IN tint modes make iconTint
     * recolor the icon and the indicator's shape while keeping their alpha.
     */
    public static final class BeautyItemHolder extends RecyclerView.ViewHolder {

        public ImageView levelImage;
        public TextView nameView;
        public View changedIndicator;

        public BeautyItemHolder(View view) {
            super(view);
            this.levelImage = view.findViewById(R.id.lsq_beauty_level_image);
            ImageViewCompat.setImageTintMode(this.levelImage, PorterDuff.Mode.SRC_IN);
            this.nameView = view.findViewById(R.id.lsq_beauty_name);
            this.nameView.setVisibility(View.VISIBLE);
            this.changedIndicator = view.findViewById(R.id.lsq_plastic_changed);
            ViewCompat.setBackgroundTintMode(changedIndicator, PorterDuff.Mode.SRC_IN);
        }
    }
}
