/*
 * Full-screen top dialog for switching between four editor modes: collage, free, poster and
 * splicing. The constructor copies the photos and stores the launch values. onCreate sizes the
 * window, wires clicks, shows only the current mode's marker button, starts the entry animators
 * and applies theme colours. onClick maps each tapped view to a mode. When that mode differs from
 * editType, it notifies the callback, builds a PhotoEditorLauncher request from the stored values,
 * starts it, dismisses the dialog and finishes the host activity. Free and poster first need
 * DensityUtils.prepareLayout to return true; otherwise the dialog just closes.
 */
package editor.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.editor.contract.EditorView2;
import app.shape2.DensityUtils;

import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.editor.R;

import editor.callback.DismissListener;

import java.util.ArrayList;
import java.util.List;

public final class TypeSwitchDialog extends Dialog implements View.OnClickListener {

    public AppCompatImageView collageButton;
    public AppCompatImageView freeButton;
    public AppCompatImageView posterButton;
    public AppCompatImageView splicingButton;
    public LinearLayout collageLayout;
    public LinearLayout freeLayout;
    public LinearLayout posterLayout;
    public LinearLayout splicingLayout;
    public AppCompatImageView collageIcon;
    public AppCompatTextView collageLabel;
    public AppCompatImageView freeIcon;
    public AppCompatTextView freeLabel;
    public AppCompatImageView posterIcon;
    public AppCompatTextView posterLabel;
    public AppCompatImageView splicingIcon;
    public AppCompatTextView splicingLabel;
    public Activity activity;
    /**
     * sourcePath, saveDir, cacheDir, sessionId, fileName, count and keepStack are only passed
     * through to the launcher builder. mimeType and showAd are only passed to
     * DensityUtils.prepareLayout.
     */
    public String sourcePath;
    public String cacheDir;
    public String sessionId;
    public String layoutType;
    public LayoutInflater inflater;
    public View rootView;
    /**
     * Always overwritten by the constructor with "white" or "default"; onCreate compares against
     * the lowercase "default".
     */
    public String themeName = "Default";
    public AppCompatImageView anchorView;
    /**
     * Stays black unless the theme is WHITE; it tints icons and labels in onCreate.
     */
    public int accentColor = Color.BLACK;
    public LinearLayout typeSwitchLayout;
    public LinearLayout parentLayout;
    public TypeSwitchCallback callback;
    public String saveDir;
    public String fileName;
    public String mimeType;
    public int count;
    public boolean showAd;
    public boolean keepStack;
    /**
     * Owned by the dialog; the constructor refills it from the caller's list, so later changes to
     * that list are not seen when launching.
     */
    public ArrayList<Uri> photos = new ArrayList<>();
    /**
     * The current mode: it picks which marker button is visible, and choosing it again launches
     * nothing.
     */
    public EditorView2.EditorMode editType;

    public TypeSwitchDialog(@NonNull Activity activity, List<Uri> photos, EditorView2.EditorMode editType, AppCompatImageView anchorView, EditorView2.BackgroundStyle theme, String layoutType, String sourcePath, String saveDir, String cacheDir, String fileName, String mimeType, int count, String sessionId, boolean showAd, boolean keepStack) {
        super(activity, R.style.EditorThemeDialog);
        this.activity = activity;
        this.layoutType = layoutType;
        this.sourcePath = sourcePath;
        this.saveDir = saveDir;
        this.sessionId = sessionId;
        this.cacheDir = cacheDir;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.count = count;
        this.showAd = showAd;
        this.keepStack = keepStack;
        this.photos.clear();
        // The photos argument must not be null, since addAll(null) throws NullPointerException.
        this.photos.addAll(photos);
        this.editType = editType;
        this.anchorView = anchorView;
        // WHITE gives "white"; any other value, null included, gives "default".
        if (EditorView2.BackgroundStyle.WHITE == theme) {
            themeName = "white";
        } else {
            themeName = "default";
        }
        if (EditorView2.BackgroundStyle.WHITE == theme) {
            accentColor = activity.getResources().getColor(R.color.editor_white_mode_color);
            activity.getResources().getColor(R.color.editor_white);
        }
        // Kept for onCreate, which inflates the popup content.
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        boolean shouldDismiss = false;
        // Each mode reacts both to its button and to its surrounding row.
        if (viewId == R.id.editor_type_switch_collage || viewId == R.id.ll_type_switch_collage) {
            if (activity != null && photos != null) {
                // Choosing the mode already in use only dismisses the dialog.
                if (editType != EditorView2.EditorMode.Collage) {
                    // The callback must also implement DismissListener or this cast throws
                    // ClassCastException; it is told before the new editor starts.
                    if (callback != null) {
                        ((DismissListener) callback).onDismiss();
                    }
                    shouldDismiss = true;
                    PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(activity);
                    builder.imageUris = photos;
                    // Collage is the only mode that sets containEraser and leaves editorType
                    // unset; the other three set editorType to their mode's string.
                    builder.containEraser = true;
                    builder.editorStyle = themeName;
                    builder.functionType = layoutType;
                    // The builder fields take the stored values as they stand: saveDir to
                    // intentFrom, sourcePath to intentUri, sessionId to intentAction, count to
                    // jumpAppIcon, fileName to downloadTipContent, cacheDir to jumpAppTipTitle and
                    // keepStack to immersiveStatusBar.
                    builder.intentFrom = saveDir;
                    builder.intentUri = sourcePath;
                    builder.intentAction = sessionId;
                    builder.jumpAppIcon = count;
                    builder.downloadTipContent = fileName;
                    builder.jumpAppTipTitle = cacheDir;
                    builder.followSystem = false;
                    builder.immersiveStatusBar = keepStack;
                    PhotoEditorLauncher.LaunchRequest launcher = builder.build();
                    launcher.start();
                }
            }
            // shouldDismiss is true only after a launch. It is set only inside the activity !=
            // null check, so activity.finish() cannot see a null activity.
            if (!shouldDismiss) {
                dismiss();
            } else {
                dismiss();
                activity.finish();
            }
        } else if (viewId == R.id.editor_type_switch_free || viewId == R.id.ll_type_switch_free) {
            // prepareLayout gets the mode string "free"; on false, the anchor's rotation is reset
            // to 0 and the dialog closes without launching.
            if (!DensityUtils.prepareLayout(activity, layoutType, sourcePath, saveDir, cacheDir, fileName, photos, mimeType, count, "free", sessionId, showAd)) {
                if (anchorView != null) {
                    anchorView.setRotation(0);
                }
                dismiss();
                return;
            }
            if (activity != null && photos != null) {
                if (editType != EditorView2.EditorMode.Free) {
                    if (callback != null) {
                        ((DismissListener) callback).onDismiss();
                    }
                    shouldDismiss = true;
                    PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(activity);
                    builder.imageUris = photos;
                    builder.editorStyle = themeName;
                    builder.editorType = "free";
                    builder.intentFrom = saveDir;
                    builder.intentUri = sourcePath;
                    builder.intentAction = sessionId;
                    builder.jumpAppIcon = count;
                    builder.downloadTipContent = fileName;
                    builder.jumpAppTipTitle = cacheDir;
                    builder.functionType = layoutType;
                    builder.followSystem = false;
                    builder.immersiveStatusBar = keepStack;
                    PhotoEditorLauncher.LaunchRequest launcher = builder.build();
                    launcher.start();
                    dismiss();
                    activity.finish();
                    // Returns right after finishing so the trailing dismiss() below does not run a
                    // second time.
                    return;
                }
            }
            // Reached when activity or photos is null, or Free is already the current mode.
            dismiss();
        } else if (viewId == R.id.ll_type_switch_parent || viewId == R.id.ll_type_switch) {
            if (anchorView != null) {
                anchorView.setRotation(0);
            }
            dismiss();
        } else if (viewId == R.id.ll_type_switch_poster || viewId == R.id.editor_type_switch_poster) {
            // Same flow as free, with the mode string "poster".
            if (!DensityUtils.prepareLayout(activity, layoutType, sourcePath, saveDir, cacheDir, fileName, photos, mimeType, count, "poster", sessionId, showAd)) {
                if (anchorView != null) {
                    anchorView.setRotation(0);
                }
                dismiss();
                return;
            }
            if (activity != null && photos != null) {
                if (editType != EditorView2.EditorMode.Poster) {
                    if (callback != null) {
                        ((DismissListener) callback).onDismiss();
                    }
                    shouldDismiss = true;
                    PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(activity);
                    builder.imageUris = photos;
                    builder.editorStyle = themeName;
                    builder.editorType = "poster";
                    builder.functionType = layoutType;
                    builder.intentFrom = saveDir;
                    builder.intentUri = sourcePath;
                    builder.intentAction = sessionId;
                    builder.jumpAppIcon = count;
                    builder.downloadTipContent = fileName;
                    builder.jumpAppTipTitle = cacheDir;
                    builder.followSystem = false;
                    builder.immersiveStatusBar = keepStack;
                    PhotoEditorLauncher.LaunchRequest launcher = builder.build();
                    launcher.start();
                    dismiss();
                    activity.finish();
                    return;
                }
            }
            dismiss();
        } else if (viewId == R.id.ll_type_switch_splicing || viewId == R.id.editor_type_switch_splicing) {
            // Splicing follows the collage flow, with no prepareLayout check, but sets editorType
            // to "splicing".
            if (activity != null && photos != null) {
                if (editType != EditorView2.EditorMode.Splicing) {
                    if (callback != null) {
                        ((DismissListener) callback).onDismiss();
                    }
                    shouldDismiss = true;
                    PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(activity);
                    builder.imageUris = photos;
                    builder.editorStyle = themeName;
                    builder.editorType = "splicing";
                    builder.functionType = layoutType;
                    builder.intentFrom = saveDir;
                    builder.intentUri = sourcePath;
                    builder.intentAction = sessionId;
                    builder.jumpAppIcon = count;
                    builder.downloadTipContent = fileName;
                    builder.jumpAppTipTitle = cacheDir;
                    builder.followSystem = false;
                    builder.immersiveStatusBar = keepStack;
                    PhotoEditorLauncher.LaunchRequest launcher = builder.build();
                    launcher.start();
                }
            }
            if (!shouldDismiss) {
                dismiss();
            } else {
                dismiss();
                activity.finish();
            }
        }
    }

    @SuppressLint({"ResourceAsColor", "InflateParams"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the window size is set explicitly below instead of coming
        // from parent layout params.
        rootView = inflater.inflate(R.layout.editor_popup_type_switch, null);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
        // The window takes the full display size, for example 1080 by 2340 px, while the decor
        // padding is cleared and gravity pins it to the top.
        params.width = displaymetrics.widthPixels;
        params.height = displaymetrics.heightPixels;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.TOP);
        window.setAttributes(params);
        // A touch outside the content cancels the dialog.
        setCanceledOnTouchOutside(true);
        // A colour of 0 is fully transparent, so only the inflated content is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setFlags(1024, 1024);
        collageButton = rootView.findViewById(R.id.editor_type_switch_collage);
        freeButton = rootView.findViewById(R.id.editor_type_switch_free);
        collageLayout = rootView.findViewById(R.id.ll_type_switch_collage);
        freeLayout = rootView.findViewById(R.id.ll_type_switch_free);
        typeSwitchLayout = rootView.findViewById(R.id.ll_type_switch);
        parentLayout = rootView.findViewById(R.id.ll_type_switch_parent);
        posterLayout = rootView.findViewById(R.id.ll_type_switch_poster);
        splicingLayout = rootView.findViewById(R.id.ll_type_switch_splicing);
        posterButton = rootView.findViewById(R.id.editor_type_switch_poster);
        collageIcon = rootView.findViewById(R.id.iv_type_switch_collage);
        collageLabel = rootView.findViewById(R.id.tv_type_switch_collage);
        freeIcon = rootView.findViewById(R.id.iv_type_switch_free);
        freeLabel = rootView.findViewById(R.id.tv_type_switch_free);
        posterIcon = rootView.findViewById(R.id.iv_type_switch_poster);
        posterLabel = rootView.findViewById(R.id.tv_type_switch_poster);
        splicingIcon = rootView.findViewById(R.id.iv_type_switch_splicing);
        splicingLabel = rootView.findViewById(R.id.tv_type_switch_splicing);
        splicingButton = rootView.findViewById(R.id.editor_type_switch_splicing);
        parentLayout.setOnClickListener(this);
        collageButton.setOnClickListener(this);
        freeButton.setOnClickListener(this);
        posterButton.setOnClickListener(this);
        collageLayout.setOnClickListener(this);
        freeLayout.setOnClickListener(this);
        typeSwitchLayout.setOnClickListener(this);
        posterLayout.setOnClickListener(this);
        splicingLayout.setOnClickListener(this);
        // Only the current mode's button is VISIBLE; INVISIBLE keeps the others' space. A null
        // editType leaves the XML visibility.
        if (editType != null) {
            if (editType == EditorView2.EditorMode.Free) {
                freeButton.setVisibility(View.VISIBLE);
                collageButton.setVisibility(View.INVISIBLE);
                posterButton.setVisibility(View.INVISIBLE);
                splicingButton.setVisibility(View.INVISIBLE);
            } else if (editType == EditorView2.EditorMode.Collage) {
                freeButton.setVisibility(View.INVISIBLE);
                collageButton.setVisibility(View.VISIBLE);
                posterButton.setVisibility(View.INVISIBLE);
                splicingButton.setVisibility(View.INVISIBLE);
            } else if (editType == EditorView2.EditorMode.Poster) {
                freeButton.setVisibility(View.INVISIBLE);
                collageButton.setVisibility(View.INVISIBLE);
                posterButton.setVisibility(View.VISIBLE);
                splicingButton.setVisibility(View.INVISIBLE);
            } else if (editType == EditorView2.EditorMode.Splicing) {
                freeButton.setVisibility(View.INVISIBLE);
                collageButton.setVisibility(View.INVISIBLE);
                posterButton.setVisibility(View.INVISIBLE);
                splicingButton.setVisibility(View.VISIBLE);
            }
        }
        // The translation value runs from minus the popup height to 0: a 300 px height animates
        // -300 to 0, handed to ViewSlideUpdateListener along with the height.
        int height = activity.getResources().getDimensionPixelOffset(R.dimen.editor_popup_type_height);
        ValueAnimator transAnimator = ValueAnimator.ofFloat(-height, 0);
        transAnimator.addUpdateListener(new ViewSlideUpdateListener(this, height));
        transAnimator.addListener(new EmptyAnimatorListener());
        // Two more animators run 0 to 1 and 0 to 0.9. All three last 500 ms and start together, so
        // they run side by side.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1f);
        alphaAnimator.addUpdateListener(new MultiAnimatorListener(this, 0));
        ValueAnimator alphaAnimator2 = ValueAnimator.ofFloat(0, 0.9f);
        alphaAnimator2.addUpdateListener(new AlphaUpdateListener(this));
        int animDuration = 500;
        transAnimator.setDuration(animDuration);
        alphaAnimator.setDuration(animDuration);
        alphaAnimator2.setDuration(animDuration);
        transAnimator.start();
        alphaAnimator.start();
        alphaAnimator2.start();
        // Any theme other than "default" gets white ripple row backgrounds, with icons and labels
        // tinted in accentColor.
        if (!"default".equals(themeName)) {
            collageLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.editor_ripple_bg_white));
            freeLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.editor_ripple_bg_white));
            posterLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.editor_ripple_bg_white));
            splicingLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.editor_ripple_bg_white));
            collageIcon.setColorFilter(accentColor);
            collageLabel.setTextColor(accentColor);
            freeIcon.setColorFilter(accentColor);
            freeLabel.setTextColor(accentColor);
            posterIcon.setColorFilter(accentColor);
            posterLabel.setTextColor(accentColor);
            splicingIcon.setColorFilter(accentColor);
            splicingLabel.setTextColor(accentColor);
        }
        // For the "collageSplicing" layout type, the poster and free buttons are reset regardless
        // of editType. They become GONE when isAdHidden returns true; otherwise they are VISIBLE
        // with the ic_ad image.
        if ("collageSplicing".equals(layoutType)) {
            if (DensityUtils.isAdHidden(activity, sourcePath)) {
                posterButton.setVisibility(View.GONE);
                freeButton.setVisibility(View.GONE);
            } else {
                posterButton.setImageResource(R.mipmap.ic_ad);
                freeButton.setImageResource(R.mipmap.ic_ad);
                posterButton.setVisibility(View.VISIBLE);
                freeButton.setVisibility(View.VISIBLE);
            }
            // Their tint follows the theme: white on "default", black otherwise.
            if ("default".equals(themeName)) {
                posterButton.setColorFilter(Color.WHITE);
                freeButton.setColorFilter(Color.WHITE);
            } else {
                posterButton.setColorFilter(Color.BLACK);
                freeButton.setColorFilter(Color.BLACK);
            }
        }
    }

    /**
     * Has no methods; onClick casts the callback to DismissListener, so an implementation must
     * provide that interface too.
     */
    public interface TypeSwitchCallback {
    }

}
