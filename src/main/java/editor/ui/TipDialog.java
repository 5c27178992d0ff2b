/*
 * Builds a tip dialog whose texts, colours and optional parts are fixed by constructor arguments
 * and only applied to views in onCreate. The header is either a plain title row or, when
 * showIntent is set, an intent row with its own text and icon, each falling back to a resource
 * default. Ok and cancel only notify the ButtonListener in the listener field, leaving it to that
 * listener to close the dialog. The window width is set to a share of the screen width.
 */
package editor.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenvaro.lib.photos.editor.R;

public final class TipDialog extends EditorDialog implements View.OnClickListener {

    public TextView titleView;
    public TextView contentView;
    public AppCompatTextView cancelButton;
    public AppCompatTextView okButton;
    public AppCompatImageView iconView;
    public AppCompatTextView adView;

    public String title;
    public String content;
    public int textColor;
    public int backgroundColor;
    public boolean showIcon;
    public boolean showIntent;
    public String intentText;
    public int intentIconRes;
    public boolean hideAd;

    public LinearLayout tipLayout;
    public Context context;
    public View rootView;

    /**
     * Must be set before a button is pressed, otherwise clicks do nothing.
     */
    public ButtonListener listener;

    public LayoutInflater inflater;

    public LinearLayout titleLayout;
    public LinearLayout intentTitleLayout;
    public AppCompatImageView intentIconView;
    public TextView intentTitleView;


    public TipDialog(Context context, int backgroundColor, int textColor, String title, String content, boolean showIcon, boolean showIntent, String intentText, int intentIconRes, boolean hideAd) {
        super(context);
        this.context = context;
        this.backgroundColor = backgroundColor;
        this.title = title;
        this.content = content;
        this.textColor = textColor;
        this.showIcon = showIcon;
        this.showIntent = showIntent;
        this.intentText = intentText;
        this.intentIconRes = intentIconRes;
        this.hideAd = hideAd;
        // Taps outside the dialog do not cancel it.
        setCanceledOnTouchOutside(false);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final void onClick(View view) {
        // Neither branch dismisses the dialog, so the listener must do that if the dialog should
        // close.
        int id = view.getId();
        if (id == R.id.btn_tip_cancel) {
            if (listener != null)
                listener.onCancel();
        } else if (id == R.id.btn_tip_ok) {
            if (listener != null)
                listener.onConfirm();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view fields below stay null until onCreate runs, so they cannot be used from the
        // constructor.
        rootView = inflater.inflate(R.layout.editor_dialog_tip, null);
        setContentView(rootView);
        titleView = rootView.findViewById(R.id.tv_tip_title);
        cancelButton = rootView.findViewById(R.id.btn_tip_cancel);
        okButton = rootView.findViewById(R.id.btn_tip_ok);
        contentView = rootView.findViewById(R.id.tv_tip_content);
        tipLayout = rootView.findViewById(R.id.ll_tip);
        iconView = rootView.findViewById(R.id.iv_tip_icon);

        titleLayout = rootView.findViewById(R.id.ll_tip_title);
        intentTitleLayout = rootView.findViewById(R.id.ll_tip_intent_title);
        intentIconView = rootView.findViewById(R.id.iv_tip_intent_icon);
        intentTitleView = rootView.findViewById(R.id.tv_tip_intent_title);
        adView = rootView.findViewById(R.id.tv_tip_ad);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setText(android.R.string.cancel);
        if (showIcon) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        // INVISIBLE keeps the ad label's space in the layout, unlike the icon above, which GONE
        // removes entirely.
        if (hideAd) {
            adView.setVisibility(View.INVISIBLE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }

        if (showIntent) {
            titleLayout.setVisibility(View.GONE);
            intentTitleLayout.setVisibility(View.VISIBLE);
            // An empty or null intentText falls back to the default app name string.
            if (TextUtils.isEmpty(intentText)) {
                intentTitleView.setText(""  + context.getResources().getString(R.string.editor_go_other_app_name));
            } else {
                intentTitleView.setText("" + intentText);
            }

            // -1 marks that no icon was given and selects the default collage icon.
            if (intentIconRes != -1) {
                intentIconView.setImageResource(intentIconRes);
            } else {
                intentIconView.setImageResource(R.mipmap.ic_collage_icon);
            }

        } else {
            titleLayout.setVisibility(View.VISIBLE);
            intentTitleLayout.setVisibility(View.GONE);
        }
        // String concatenation turns a null content into the visible text "null".
        contentView.setText("" + content);
        // A null title likewise becomes "null" here, but the check below then replaces a null or
        // empty title with the tooltip string.
        titleView.setText("" + title);
        if (TextUtils.isEmpty(title)) {
            titleView.setText(context.getResources().getString(R.string.fenvaro_tooltip));
        }
        tipLayout.setBackgroundColor(backgroundColor);
        titleView.setTextColor(textColor);
        contentView.setTextColor(textColor);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸

        // For example, a 1080-pixel-wide screen gives 918 pixels, and the height is left as the
        // window already had it.
        lp.width = (int) (d.widthPixels * 0.85f); // 宽度设置为屏幕0.85
        dialogWindow.setAttributes(lp);


    }

    public interface ButtonListener {
        void onCancel();

        void onConfirm();

    }
}
