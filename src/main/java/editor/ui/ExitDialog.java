/*
 * Shows a full-screen, untitled, transparent dialog that asks whether to leave the photo editor. A
 * tap on the discard row goes through the listener's activity. It first asks AdsHelper to show an
 * interstitial ad with an ExitDialogListener that wraps the callback, and only when no ad is shown
 * does it set an OK result and finish that activity right here. A tap on the exit row only
 * dismisses this dialog. discardMessage is read once, in onCreate, so it and listener must be set
 * before the first show.
 */
package editor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvaro.lib.photos.editor.ExitDialogListener;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.promotion.ads.helper.AdsHelper;

public final class ExitDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public View dialogView;
    public LayoutInflater inflater;
    public AppCompatTextView discardText;
    /**
     * Empty by default; an empty value leaves the layout's own text in tv_discard untouched.
     */
    public String discardMessage;
    /**
     * Null makes the discard row do nothing; any other value must be a
     * PhotoEditorActivity.ExitCallback, because onClick casts it to that type.
     */
    public ExitListener listener;

    public interface ExitListener {
    }

    public ExitDialog(Context context) {
        super(context);
        this.context = context;
        this.discardMessage = "";
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_discard) {
            ExitListener listener = this.listener;
            if (listener != null) {
                PhotoEditorActivity.ExitCallback callback = (PhotoEditorActivity.ExitCallback) listener;
                //未展示广告时直接返回
                if (!AdsHelper.getInstance(callback.activity.getApplication()).showInterstitialAd(callback.activity, "", new ExitDialogListener(callback))) {
                    // The result tells the caller not to go home and that the exit came from
                    // onBackPressed.
                    Intent intent = new Intent();
                    intent.putExtra("key_go_home", false);
                    intent.putExtra("key_go_home_type", "onBackPressed");
                    callback.activity.setResult(Activity.RESULT_OK, intent);
                    // Skips dismissing and finishing once the activity is already finishing or
                    // destroyed; the result is still set.
                    if (!callback.activity.isFinishing() && !callback.activity.isDestroyed()) {
                        callback.dialog.dismiss();
                        callback.activity.finish();
                    }
                }
            }
        } else if (id == R.id.ll_main_exit) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogView = inflater.inflate(R.layout.editor_dialog_exit, null);
        // Must run before setContentView, since window features can't be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dialogView);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height take the full display size in pixels, so the dialog covers the whole
        // screen.
        attributes.width = metrics.widthPixels;
        attributes.height = metrics.heightPixels;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.TOP);
        window.setAttributes(attributes);
        setCanceledOnTouchOutside(true);
        // A color of 0 is fully transparent, so only the inflated layout is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout discard = dialogView.findViewById(R.id.ll_discard);
        discard.setOnClickListener(this);
        LinearLayout exit = dialogView.findViewById(R.id.ll_main_exit);
        exit.setOnClickListener(this);

        discardText = dialogView.findViewById(R.id.tv_discard);
        if (!TextUtils.isEmpty(discardMessage)) {
            discardText.setText(discardMessage);
        }
    }
}
