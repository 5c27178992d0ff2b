/*
 * Shows a full-width popup at the bottom of the screen in which a hue wheel passes each new hue to
 * the picker view. The picker reports every colour as an int plus a Vec3 state, which the popup
 * keeps in currentColor and pickedColor until ok is pressed. A given initial Vec3 seeds both
 * views, with its z value read as the hue. The public listener field receives the picked colour on
 * ok and is also told of every dismissal. In WHITE style the panel turns white and both buttons
 * take the white-mode tint.
 */
package editor.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import app.brush.Vec3;
import app.editor.contract.EditorView2;
import app.shape2.DensityUtils;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.widget.EditorColorPickerView;
import com.fenvaro.lib.photos.editor.widget.EditorColorWheelView;

/**
 * A bottom popup with a color picker and a hue wheel. Ok hands the picked colour to the listener and
 * then dismisses, while cancel only dismisses.
 */
public final class ColorPickerPopup extends PopupWindow implements View.OnClickListener {

    public View contentView;
    public AppCompatImageView okButton;
    public AppCompatImageView cancelButton;
    public EditorColorPickerView colorPickerView;
    public EditorColorWheelView colorWheelView;
    public Context context;
    public Vec3 initialColor;
    /** The state of the colour picked last; null until the picker reports one. */
    public Vec3 pickedColor;
    public ColorListener listener;
    /**
     * Colour handed out on ok. It starts as opaque black (0xFF000000), so ok before any pick
     * reports black unless the WHITE branch below replaces it.
     */
    public int currentColor;
    public int lastColor;
    public EditorView2.BackgroundStyle colorMode;
    public LinearLayout colorPanel;

    public ColorPickerPopup(Context context, Vec3 initialColor, EditorView2.BackgroundStyle colorMode) {
        super(context);
        currentColor = 0xFF000000;
        this.context = context;
        this.initialColor = initialColor;
        this.colorMode = colorMode;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_editor_color, null);
        this.setContentView(contentView);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(DensityUtils.dpToPx(context, 307.0F));
        // An empty ColorDrawable gives the window a background of its own behind the inflated
        // layout.
        this.setBackgroundDrawable(new ColorDrawable());
        this.setAnimationStyle(R.style.EditorColorPopupAnimStyle);
        colorPanel = contentView.findViewById(R.id.ll_color);
        cancelButton = contentView.findViewById(R.id.iv_color_cancel);
        okButton = contentView.findViewById(R.id.iv_color_ok);
        colorPickerView = contentView.findViewById(R.id.editor_color_picker);
        colorWheelView = contentView.findViewById(R.id.editor_color_wheel);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        colorPickerView.setOnEditorColorChangedListener(new EditorColorPickerView.OnViewActionListener() {
            @Override
            public void onColorChanged(int color, Vec3 state) {
                // Saves the previous colour before overwriting it, so lastColor holds the colour
                // from before this report.
                lastColor = currentColor;
                currentColor = color;
                pickedColor = state;
            }
        });
        // A new hue redraws the square, which then reports the colour at its marker.
        colorWheelView.setOnEditorColorChangedListener(new EditorColorWheelView.WheelListener() {
            @Override
            public void onHueChanged(float hue) {
                colorPickerView.setHue(hue);
            }
        });
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, so after ok the listener sees onColorPicked first and
                // then onDismiss.
                if (listener != null)
                    listener.onDismiss();
            }
        });

        // Both listeners are registered above before the initial colour is applied, so any colour
        // the views report while being seeded reaches currentColor and pickedColor. Without an
        // initial colour neither view is seeded here.
        if (this.initialColor != null) {
            colorWheelView.setHue(this.initialColor.z);
            colorPickerView.setInit(this.initialColor);
        }

        // Runs after seeding, so in WHITE style the white-mode colour overrides any colour
        // reported during seeding and is what ok hands out until the user picks one.
        if (this.colorMode == EditorView2.BackgroundStyle.WHITE) {
            currentColor = this.context.getResources().getColor(R.color.editor_white_mode_color);
            int whiteColor = this.context.getResources().getColor(R.color.editor_white);
            colorPanel.setBackgroundColor(whiteColor);
            okButton.setColorFilter(currentColor);
            cancelButton.setColorFilter(currentColor);
        }
    }


    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_color_cancel) {
            dismiss();
        } else if (id == R.id.iv_color_ok) {
            // With no pick yet the initial Vec3 is passed instead, and that is still null when the
            // popup was built without one.
            if (listener != null)
                listener.onColorPicked(currentColor, pickedColor != null ? pickedColor : initialColor);
            dismiss();
        }
    }

    public final void show() {
        // Places the popup at the bottom edge with no x or y offset, using the content view as the
        // anchor.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }


    public interface ColorListener {
        /** Ok was pressed on color, whose picker state is vec3. */
        void onColorPicked(int color, Vec3 vec3);

        /** The popup has closed, by ok, cancel or a tap outside. */
        void onDismiss();
    }


}
