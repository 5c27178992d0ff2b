/*
 * Shows a confirmation dialog at the bottom of the screen with a discard button, a cancel button
 * and the row that surrounds them. The constructor picks white-mode text and background colors for
 * the WHITE style. onCreate inflates the layout, sizes and positions the window, wires all three
 * views to onClick, and recolors them for any style other than DEFAULT. A discard click is
 * reported to onDiscardListener, which the caller sets directly, while the cancel button and the
 * row dismiss the dialog.
 */
package editor.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

import app.editor.contract.EditorView2;
import app.editor.contract.EditorView2.BackgroundStyle;
import com.fenvaro.lib.photos.editor.R;

public final class CancelOperateDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public LayoutInflater inflater;
    public int textColor = ViewCompat.MEASURED_STATE_MASK;
    public int backgroundColor = -1;
    public EditorView2.BackgroundStyle colorMode = EditorView2.BackgroundStyle.DEFAULT;
    public AppCompatTextView cancelBTtn;
    public AppCompatTextView discardBtn;
    /**
     * Set directly by the caller; when it is null, a discard click has no effect at all.
     */
    public OnDiscardListener onDiscardListener;
    public LinearLayout operateLine;
    public View root;

    public interface OnDiscardListener {
        void onDiscard();
    }

    public CancelOperateDialog(Context context, BackgroundStyle colorMode) {
        super(context);
        this.context = context;
        this.colorMode = colorMode;
        this.inflater = LayoutInflater.from(context);
        if (this.colorMode == BackgroundStyle.WHITE) {
            this.textColor = context.getResources().getColor(R.color.editor_white_mode_color);
            this.backgroundColor = context.getResources().getColor(R.color.editor_white);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Discard leaves the dialog open, so closing it after a discard is up to the listener.
        if (id == R.id.editor_cancel_discard) {
            if (this.onDiscardListener != null) {
                this.onDiscardListener.onDiscard();
            }
        } else if (id == R.id.editor_cancel || id == R.id.ll_cancel_operate) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Inflated with no parent, so the layout's root size attributes are not applied; the
        // window attributes below set the width instead.
        this.root = this.inflater.inflate(R.layout.editor_dialog_cancel_operate, null);
        setContentView(this.root);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        this.context.getResources().getDisplayMetrics();
        // The window spans the full width and is pinned to the bottom. It
        // has no decor padding and a transparent background, so only the inflated layout shows.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(attributes);
        // Touching outside the window also dismisses it without notifying the discard listener.
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setFlags(1024, 1024);
        this.discardBtn = (AppCompatTextView) this.root.findViewById(R.id.editor_cancel_discard);
        this.discardBtn.setOnClickListener(this);
        this.cancelBTtn = (AppCompatTextView) this.root.findViewById(R.id.editor_cancel);
        this.cancelBTtn.setOnClickListener(this);
        this.operateLine = (LinearLayout) this.root.findViewById(R.id.ll_cancel_operate);
        this.operateLine.setOnClickListener(this);
        // A style that is neither DEFAULT nor WHITE still takes this branch, but with the colors
        // left at the constructor defaults.
        if (this.colorMode != BackgroundStyle.DEFAULT) {
            this.operateLine.setBackgroundColor(this.backgroundColor);
            this.discardBtn.setBackgroundColor(this.backgroundColor);
            this.cancelBTtn.setTextColor(this.textColor);
            this.cancelBTtn.setBackgroundColor(this.backgroundColor);
        }
    }
}
