/*
 * Shows three sliders (outer, inner and fillet), each with a number label, and passes the user's
 * drags to the host's slider callback. onCreate finds the host activity, takes its callback and
 * background style, and picks white-mode colors for the WHITE style. onViewCreated binds the views
 * and decides which rows show. It then seeds slider positions and labels from the fragment
 * arguments, registers this fragment as listener of all three sliders, and tints the views for any
 * style other than DEFAULT. onProgressChanged then updates the matching label and calls a
 * different callback method for each slider. The callback is dropped in onDestroyView and fetched
 * again from the host when the next view is created.
 */
package editor.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import app.editor.contract.EditorView2;
import app.editor.contract.EditorView2.BackgroundStyle;
import app.editor.contract.SliderCallback;
import com.fenvaro.lib.photos.editor.R;

public class BorderFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    public AppCompatImageView filletIcon;
    public AppCompatImageView outerIcon;
    public AppCompatImageView innerIcon;
    public TextView outerValueText;
    public TextView innerValueText;
    public TextView filletValueText;
    public SeekBar outerSeekBar;
    public SeekBar innerSeekBar;
    public SeekBar filletSeekBar;
    public LinearLayout filletLayout;
    public LinearLayout innerLayout;
    public LinearLayout mainLayout;
    public Group innerGroup;
    /**
     * Stays null when the hosting activity does not implement EditorView2; every use below checks
     * it before calling it.
     */
    public EditorView2 host2;
    /**
     * Taken from host2 in onCreate, cleared in onDestroyView and fetched again in onViewCreated;
     * while it is null, moving a slider moves only the thumb and the labels stay unchanged.
     */
    public SliderCallback sliderCallback;
    /**
     * Tint for the icons, value labels and slider drawables; onCreate replaces it, and
     * backgroundColor, with resource colors only for the WHITE style.
     */
    public int iconColor = -16777216;
    public int backgroundColor = -1;
    /**
     * Read from the host in onCreate; any value other than DEFAULT makes onViewCreated paint with
     * backgroundColor and iconColor, so a style that is neither DEFAULT nor WHITE is painted with
     * the field defaults.
     */
    public BackgroundStyle backgroundStyle = BackgroundStyle.DEFAULT;

    /**
     * SRC_ATOP keeps each drawable's shape and alpha but replaces its color with iconColor; a seek
     * bar lacking a thumb or progress drawable just skips that part.
     */
    public final void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getActivity may return null or an activity of another type; in both cases host2 and
        // sliderCallback stay null and the style stays DEFAULT.
        Object activity = getActivity();
        if (activity instanceof EditorView2) {
            this.host2 = (EditorView2) activity;
            this.sliderCallback = this.host2.getSliderCallback();
        }
        EditorView2 editorView = this.host2;
        if (editorView != null) {
            this.backgroundStyle = editorView.getBackgroundStyle();
        }
        if (this.backgroundStyle == BackgroundStyle.WHITE) {
            this.iconColor = getResources().getColor(R.color.editor_white_mode_color);
            this.backgroundColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the callback stops slider changes from reaching the host until a new view is created.
        if (this.sliderCallback != null) {
            this.sliderCallback = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        this.outerSeekBar = (SeekBar) view.findViewById(R.id.editor_borderOuterSeekBar);
        this.innerSeekBar = (SeekBar) view.findViewById(R.id.editor_borderInnerSeekBar);
        this.filletSeekBar = (SeekBar) view.findViewById(R.id.editor_borderFilletSeekBar);
        this.innerGroup = (Group) view.findViewById(R.id.editor_borderInnerGroup);
        this.outerValueText = (TextView) view.findViewById(R.id.editor_borderOuterValue);
        this.innerValueText = (TextView) view.findViewById(R.id.editor_borderInnerValue);
        this.filletValueText = (TextView) view.findViewById(R.id.editor_borderFilletValue);
        this.filletLayout = (LinearLayout) view.findViewById(R.id.ll_border_fillet);
        this.innerLayout = (LinearLayout) view.findViewById(R.id.ll_border_inner);
        this.mainLayout = (LinearLayout) view.findViewById(R.id.editor_border_main);
        this.outerIcon = (AppCompatImageView) view.findViewById(R.id.editor_borderOuter);
        this.innerIcon = (AppCompatImageView) view.findViewById(R.id.editor_borderInner);
        this.filletIcon = (AppCompatImageView) view.findViewById(R.id.editor_borderFillet);
        // Refetches the callback that onDestroyView cleared, so a recreated view reports slider
        // changes to the host again.
        if (this.sliderCallback == null && this.host2 != null) {
            this.sliderCallback = this.host2.getSliderCallback();
        }
        if (this.sliderCallback != null) {
            // The inner-border rows are visible only when the callback's progress is exactly 1
            // and gone otherwise. Without a callback they keep their layout visibility.
            boolean showInner = this.sliderCallback.getProgress() == 1;
            this.innerGroup.setVisibility(showInner ? View.VISIBLE : View.GONE);
            this.innerLayout.setVisibility(showInner ? View.VISIBLE : View.GONE);
        }
        // Slider positions and labels are seeded from the arguments. Missing int keys read as 0, and a missing
        // isRegular reads as false, which hides the fillet row.
        if (getArguments() != null) {
            int outerBorderWidth = getArguments().getInt("outerBorderWidth");
            int innerBorderWidth = getArguments().getInt("innerBorderWidth");
            int filletBorderWidth = getArguments().getInt("filletBorderWidth");
            boolean isRegular = getArguments().getBoolean("isRegular");
            this.outerSeekBar.setProgress(outerBorderWidth);
            TextView textView = this.outerValueText;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("");
            stringBuilder.append(outerBorderWidth);
            textView.setText(stringBuilder.toString());
            this.innerSeekBar.setProgress(innerBorderWidth);
            textView = this.innerValueText;
            stringBuilder = new StringBuilder();
            stringBuilder.append("");
            // The inner label shows the progress scaled by 100/37 with integer division: 37 shows
            // as 100, 10 shows as 27 (1000 / 37 = 27.03, truncated), and 0 shows as 0.
            stringBuilder.append((innerBorderWidth * 100) / 37);
            textView.setText(stringBuilder.toString());
            this.filletSeekBar.setProgress(filletBorderWidth);
            textView = this.filletValueText;
            stringBuilder = new StringBuilder();
            stringBuilder.append("");
            stringBuilder.append(filletBorderWidth);
            textView.setText(stringBuilder.toString());
            this.filletLayout.setVisibility(isRegular ? View.VISIBLE : View.GONE);
        }
        // Listeners are attached only after the seeding above, so those setProgress calls never
        // reach the callback.
        this.outerSeekBar.setOnSeekBarChangeListener(this);
        this.innerSeekBar.setOnSeekBarChangeListener(this);
        this.filletSeekBar.setOnSeekBarChangeListener(this);
        // Any style but DEFAULT repaints the panel background, all three icons and labels, and the
        // slider drawables with the colors chosen in onCreate.
        if (this.backgroundStyle != BackgroundStyle.DEFAULT) {
            this.mainLayout.setBackgroundColor(this.backgroundColor);
            this.outerIcon.setColorFilter(this.iconColor);
            this.outerValueText.setTextColor(this.iconColor);
            this.innerIcon.setColorFilter(this.iconColor);
            this.innerValueText.setTextColor(this.iconColor);
            this.filletIcon.setColorFilter(this.iconColor);
            this.filletValueText.setTextColor(this.iconColor);
            tintSeekBar(this.filletSeekBar);
            tintSeekBar(this.innerSeekBar);
            tintSeekBar(this.outerSeekBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.editor_fragment_border_page, viewGroup, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code (fromUser false) and changes made while no callback is held are
        // ignored entirely, labels included.
        if (fromUser && this.sliderCallback != null) {
            StringBuilder stringBuilder;
            // Each slider maps to its own callback method: outer to onStart, inner to onEnd,
            // fillet to onProgress; each receives the raw progress, not the label value.
            if (seekBar == this.outerSeekBar) {
                TextView textView = this.outerValueText;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress);
                textView.setText(stringBuilder.toString());
                this.sliderCallback.onStart(progress);
            } else if (seekBar == this.innerSeekBar) {
                TextView textView2 = this.innerValueText;
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("");
                // Same 100/37 scaling as the seeded inner label: progress 20 shows 54 (2000 / 37 =
                // 54.05), while onEnd still receives 20.
                stringBuilder2.append((progress * 100) / 37);
                textView2.setText(stringBuilder2.toString());
                this.sliderCallback.onEnd(progress);
            } else if (seekBar == this.filletSeekBar) {
                TextView textView3 = this.filletValueText;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress);
                textView3.setText(stringBuilder.toString());
                this.sliderCallback.onProgress(progress);
            }
        }
    }

    /**
     * Touch start and stop need no handling, because every progress change is already handled
     * above.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
