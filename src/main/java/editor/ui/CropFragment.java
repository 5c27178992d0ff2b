/*
 * Runs the crop screen of a photo editor. It edits one shared ImageTransformer (mirror, straighten
 * angle, X and Y stretch percentages, bounds) and pushes each change to the host's
 * CropControllerView, so the preview updates live. onCreate seeds that transformer from the
 * current edit session or from the latest crop in the history, and onViewCreated snapshots its
 * mirror, angle and stretch so they can be put back. OK bakes the transformer into the image layer
 * and pushes a CROP EditSession into the history, while Cancel, or leaving without OK, restores
 * the snapshot. The straighten, preset and stretch buttons act as tabs that show one tool panel at
 * a time, and a nested adapter lists the aspect ratio presets.
 */
package editor.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;

import app.brush.DrawState;
import app.edit.AspectRatio;
import app.editor.EditHistory;
import app.editor.EditSession;
import app.editor.contract.CropStateListener;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemProvider;
import app.editor.contract.TouchHandler;
import app.editor.layer.SingleImageLayer;
import app.shape2.DensityUtils;
import crop.ImageTransformer;
import crop.Mirror;
import crop.Rotation;
import cropbox.CropWindow;
import cropbox.Texture;

import java.util.ArrayList;
import java.util.List;
import com.fenvaro.lib.photos.editor.widget.WordButtons;

/**
 * Listens for clicks on every control in its layout and for progress on the straighten bar; the
 * two stretch bars get their own anonymous listeners.
 */
public class CropFragment extends Fragment implements View.OnClickListener, TextProgressView.OnProgressChangeListener {

    /**
     * Set in onCreate only when the activity implements EditorView2; handlers check it for null
     * and leave the preview untouched when it is missing.
     */
    public EditorView2 host;
    /**
     * Supplied by the host; onCreate reads the starting transform from it and OK writes a new CROP
     * session into it.
     */
    public EditHistory editHistory;
    public LinearLayout topLayout;
    public LinearLayout stretchLayout;
    public ConstraintLayout mainLayout;
    public TextView cancelButton;
    public TextView okButton;
    public TextView resetButton;
    public ImageButton allResetButton;
    public TextView xStretchResetButton;
    public TextView yStretchResetButton;
    public AppCompatRadioButton straightRadio;
    public AppCompatRadioButton mirrorVRadio;
    public AppCompatRadioButton mirrorHRadio;
    public AppCompatRadioButton presetRadio;
    public AppCompatRadioButton stretchRadio;
    public AppCompatTextView allResetText;
    public AppCompatTextView xStretchValue;
    public AppCompatTextView yStretchValue;
    public LinearLayout allResetLayout;
    public LinearLayout stretchPanel;
    public TextProgressView seekBar;
    public TextView seekValueText;
    public TextProgressView xStretchProgress;
    public TextProgressView yStretchProgress;
    public LinearLayout centerLayout;
    public RecyclerView ratioRecycler;
    public RatioAdapter ratioAdapter;
    /**
     * Mirror mode captured in onViewCreated from cropParams; cancelCrop and onDestroyView put it
     * back.
     */
    public Mirror cropMirror;
    /**
     * Layers of the session that is current when the fragment is created; OK stores this list as
     * the overlays of the new CROP session.
     */
    public ArrayList baseItems = new ArrayList();
    /**
     * Sessions pushed by this fragment; OK passes the whole list through the paint state's
     * filterItems before handing it to the host.
     */
    public ArrayList historyItems = new ArrayList();
    /**
     * The working transform shared with the preview; each control changes it in place and then
     * calls updateTransform on the panel.
     */
    public ImageTransformer cropParams;
    /**
     * Straighten angle as last read from cropParams; it is shown truncated to an int.
     */
    public float progressValue = 0f;
    /**
     * savedProgress, savedXStretch and savedYStretch hold the values at open and are written back
     * on cancel or on an unapplied close.
     */
    public float savedProgress = 0f;
    public int xStretch;
    public int yStretch;
    public int savedXStretch;
    public int savedYStretch;
    /**
     * Image size in pixels from the fragment arguments; OK passes it to computeFitBounds. It stays
     * zero when there are no arguments.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * Set by both OK and cancelCrop so that onDestroyView skips its own restore; it stays false
     * only when the view is torn down some other way.
     */
    public boolean cropApplied = false;
    public RectF currentRect = new RectF();
    /**
     * Read only in onViewCreated; when it is empty, that code falls back to the crop window's own
     * bounds.
     */
    public RectF initialRect = new RectF();
    public Texture currentRatio = Texture.Free;
    /**
     * Set only when opening without an existing crop, so with hasCrop true the restore paths leave
     * the panel's ratio alone.
     */
    public Texture savedRatio;
    /**
     * Guards OK against repeated taps; it is set once and not cleared here, so the OK branch runs
     * at most once per fragment instance.
     */
    public boolean applying = false;
    /**
     * From key_has_crop; when true, the panel's current ratio and window are kept instead of being
     * forced to Free.
     */
    public boolean hasCrop = false;
    /**
     * Any non-DEFAULT style turns on the recolouring in onViewCreated and tintButton; WHITE also
     * replaces tintColor and backgroundColor in onCreate.
     */
    public EditorView2.BackgroundStyle themeMode = EditorView2.BackgroundStyle.DEFAULT;
    public int tintColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public ArrayList ratioList = new ArrayList();
    /**
     * Parallel to ratioDefaults: entry i of each array forms one preset row, so both must keep the
     * same length and order (11 entries each). The loop in onViewCreated indexes ratioDefaults by
     * ratioValues.length.
     */
    public final AspectRatio[] ratioValues = {
            AspectRatio.Free, AspectRatio.Origin, AspectRatio.OneToOne, AspectRatio.OneToTwo,
            AspectRatio.TwoToOne, AspectRatio.TwoToThree, AspectRatio.ThreeToTwo, AspectRatio.ThreeToFour,
            AspectRatio.FourToThree, AspectRatio.NineToSixteen, AspectRatio.SixteenToNine
    };
    public final Texture[] ratioDefaults = {
            Texture.Free, Texture.Origin, Texture.Ratio11, Texture.Ratio12,
            Texture.Ratio21, Texture.Ratio23, Texture.Ratio32, Texture.Ratio34,
            Texture.Ratio43, Texture.Ratio916, Texture.Ratio169
    };
    /**
     * Row of the Free preset, index 0 in both arrays; the all-reset selects it.
     */
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        Resources resources = context.getResources();
        resources.getDimensionPixelSize(R.dimen.editor_heightActionBar);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorView2) {
            host = (EditorView2) activity;
        }
        if (host != null) {
            editHistory = host.getEffectPanel();
            if (editHistory != null) {
                EditSession state = editHistory.getCurrent();
                // addAll copies the element references into this fragment's own list, so later
                // changes to the session's list do not alter what OK stores.
                baseItems.addAll(state.layers);
                ImageTransformer settings = state.filterSettings;
                // Prefers the current session's transform; when it has none, the most recent CROP
                // entry is used, so reopening the screen starts from the last applied crop bounds.
                if (settings != null) {
                    cropParams = new ImageTransformer();
                    // A new transformer is built from the stored target and source bounds, so
                    // edits on this screen change only cropParams and not the stored entry's
                    // object.
                    cropParams.reset(settings.getTargetBounds(), settings.getSourceBounds());
                } else {
                    ImageTransformer transform = editHistory.findLatestOf(EditHistory.EditType.CROP).filterSettings;
                    if (transform != null) {
                        cropParams = new ImageTransformer();
                        cropParams.reset(transform.getTargetBounds(), transform.getSourceBounds());
                    }
                }
            }
        }
        // Falls back to a default transformer when there is no host, no history or no stored
        // transform; its angle becomes the starting bar value.
        if (cropParams == null) {
            cropParams = new ImageTransformer();
            progressValue = cropParams.getStraighten();
        }
        if (this.host != null) {
            themeMode = host.getBackgroundStyle();
        }
        // Only WHITE changes the colours; any other non-DEFAULT style keeps the black tint on
        // white while still enabling the recolouring in onViewCreated.
        if (themeMode == EditorView2.BackgroundStyle.WHITE) {
            tintColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        }
        Bundle args = getArguments();
        // Missing keys read as 0 and false through Bundle defaults; with a zero size, OK passes 0
        // by 0 to computeFitBounds.
        if (args != null) {
            imageWidth = args.getInt("key_image_width");
            imageHeight = args.getInt("key_image_height");
            hasCrop = args.getBoolean("key_has_crop");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        cancelButton = (TextView) view.findViewById(R.id.editor_cropCancel);
        okButton = (TextView) view.findViewById(R.id.editor_cropOk);
        straightRadio = (AppCompatRadioButton) view.findViewById(R.id.editor_cropStraight);
        mirrorVRadio = (AppCompatRadioButton) view.findViewById(R.id.editor_cropMirrorV);
        mirrorHRadio = (AppCompatRadioButton) view.findViewById(R.id.editor_cropMirrorH);
        presetRadio = (AppCompatRadioButton) view.findViewById(R.id.editor_cropPreset);
        allResetButton = (ImageButton) view.findViewById(R.id.editor_cropAllReset);
        stretchRadio = view.findViewById(R.id.editor_cropStretch);
        stretchLayout = view.findViewById(R.id.editor_llStretch);
        xStretchResetButton = view.findViewById(R.id.editor_xStretchReset);
        yStretchResetButton = view.findViewById(R.id.editor_yStretchReset);
        allResetLayout = (LinearLayout) view.findViewById(R.id.ll_cropAllReset);
        allResetText = view.findViewById(R.id.editor_all_reset_text);
        mainLayout = view.findViewById(R.id.editor_crop_main);
        stretchPanel = view.findViewById(R.id.ll_stretch);
        xStretchProgress = view.findViewById(R.id.editor_xStretch_progress);
        yStretchProgress = view.findViewById(R.id.editor_yStretch_progress);
        xStretchValue = view.findViewById(R.id.editor_xStretchValue);
        yStretchValue = view.findViewById(R.id.editor_yStretchValue);
        seekBar = (TextProgressView) view.findViewById(R.id.editor_cropSeekBar);
        topLayout = (LinearLayout) view.findViewById(R.id.editor_cropTop);
        resetButton = (TextView) view.findViewById(R.id.editor_cropReset);
        seekValueText = (TextView) view.findViewById(R.id.editor_cropSeekValue);
        centerLayout = (LinearLayout) view.findViewById(R.id.ll_cropCenter);
        ratioRecycler = (RecyclerView) view.findViewById(R.id.editor_crop_recycler);
        // All these controls route to this fragment's onClick, which dispatches on the view id.
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        straightRadio.setOnClickListener(this);
        mirrorVRadio.setOnClickListener(this);
        mirrorHRadio.setOnClickListener(this);
        presetRadio.setOnClickListener(this);
        allResetButton.setOnClickListener(this);
        stretchRadio.setOnClickListener(this);
        xStretchResetButton.setOnClickListener(this);
        yStretchResetButton.setOnClickListener(this);
        allResetLayout.setOnClickListener(this);
        seekBar.setSeekBarProgressClickListener(this);
        resetButton.setOnClickListener(this);
        // The straighten reset is enabled only once the image is straightened; an angle of 0.0
        // leaves it disabled.
        if (cropParams != null && cropParams.getStraighten() != 0.0f) {
            resetButton.setEnabled(true);
        } else {
            resetButton.setEnabled(false);
        }
        if (host != null) {
            // The host's mosaic panel is cast to CropControllerView here and in every handler, so
            // the code relies on it being that type.
            CropControllerView panel = (CropControllerView) host.getMosaicPanel();
            if (panel != null) {
                // Without an existing crop, the panel starts in Free and savedRatio records Free,
                // so a later cancel goes back to Free after presets were tried.
                if (!hasCrop) {
                    currentRatio = Texture.Free;
                    savedRatio = currentRatio;
                    panel.setCropRatio(currentRatio);
                    panel.refreshCropWindow();
                } else {
                    panel.refreshCropWindow();
                    // An empty initialRect counts as absent, and then the crop window keeps its
                    // own bounds; otherwise the window is overwritten with initialRect before the
                    // redraw.
                    RectF sourceRect = (initialRect != null && initialRect.isEmpty()) ? null : this.initialRect;
                    CropWindow controller = panel.cropWindow;
                    if (controller != null) {
                        if (sourceRect == null) {
                            RectF rect = controller.bounds;
                            if (rect != null) {
                                rect.set(rect);
                            }
                        } else {
                            RectF rect = controller.bounds;
                            if (rect != null) {
                                rect.set(sourceRect);
                            }
                        }
                        panel.invalidate();
                    }
                }
            }
        }
        // Snapshot for cancelCrop and onDestroyView, taken after the panel setup from cropParams
        // as built in onCreate.
        if (cropParams != null) {
            progressValue = cropParams.getStraighten();
            savedXStretch = cropParams.percentX;
            savedYStretch = cropParams.percentY;
            savedProgress = progressValue;
            this.cropMirror = cropParams.getMirror();
        }
        // Straighten range is -45 to 45. The float angle is truncated for display, e.g. 12.7 shows
        // as 12.
        seekBar.setMax(45);
        // The bar and its label start from the stored angle.
        seekBar.setProgress((int) progressValue);
        seekValueText.setText(String.valueOf((int) progressValue));
        this.ratioList.clear();
        // Builds one DrawState per preset, pairing the icon source in loader with the ratio in
        // texture; the row at position i later reads both back.
        for (int index = 0; index < this.ratioValues.length; index++) {
            DrawState drawState = new DrawState();
            drawState.loader = ratioValues[index];
            drawState.texture = ratioDefaults[index];
            this.ratioList.add(drawState);
        }
        Context context = getContext();
        // Horizontal strip of preset icons.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        ratioRecycler.setLayoutManager(layoutManager);
        this.ratioAdapter = new RatioAdapter(getContext(), this.ratioList);
        ratioRecycler.setAdapter(this.ratioAdapter);
        // The stretch bars start from the transformer's stored percentages; for example, percentX
        // 20 shows 20 with its reset button enabled.
        if (cropParams != null) {
            xStretch = cropParams.percentX;
            yStretch = cropParams.percentY;
        }
        // Stretch range is -50 to 50 on each axis; the value is written straight into percentX or
        // percentY.
        xStretchProgress.setMax(50);
        xStretchProgress.setProgress(xStretch);
        yStretchProgress.setMax(50);
        yStretchProgress.setProgress(yStretch);
        xStretchValue.setText("" + xStretch);
        yStretchValue.setText("" + yStretch);
        // Each stretch reset button is enabled only while its axis is non-zero.
        if (xStretch == 0) {
            xStretchResetButton.setEnabled(false);
        } else {
            xStretchResetButton.setEnabled(true);
        }
        if (yStretch == 0) {
            yStretchResetButton.setEnabled(false);
        } else {
            yStretchResetButton.setEnabled(true);
        }
        // The local xStretch follows the bar even with no panel, but cropParams.percentX, the
        // preview, the reset button and the label change only when the host's panel exists.
        xStretchProgress.setSeekBarProgressClickListener(new TextProgressView.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(TextProgressView progressView, int progress) {
                xStretch = progress;
                if (host != null) {
                    CropStateListener panel = host.getMosaicPanel();
                    if (panel != null) {
                        cropParams.percentX = progress;
                        ((CropControllerView) panel).updateTransform(cropParams);
                        if (progress != 0) {
                            xStretchResetButton.setEnabled(true);
                        } else {
                            xStretchResetButton.setEnabled(false);
                        }
                        xStretchValue.setText("" + xStretch);
                    }
                }
            }
        });
        // Same as the X listener, for the vertical axis, writing percentY.
        yStretchProgress.setSeekBarProgressClickListener(new TextProgressView.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(TextProgressView progressView, int progress) {
                yStretch = progress;
                if (host != null) {
                    CropStateListener panel = host.getMosaicPanel();
                    if (panel != null) {
                        cropParams.percentY = progress;
                        ((CropControllerView) panel).updateTransform(cropParams);
                        if (progress != 0) {
                            yStretchResetButton.setEnabled(true);
                        } else {
                            yStretchResetButton.setEnabled(false);
                        }
                        yStretchValue.setText("" + yStretch);
                    }
                }
            }
        });
        // Recolours text, icons, backgrounds and the three progress bars for non-default styles;
        // tinted_color is the track colour, and the theme colour fills the progress and the
        // straighten thumb.
        if (themeMode != EditorView2.BackgroundStyle.DEFAULT) {
            int tinted_color = getResources().getColor(R.color.editor_black_ten);
            WordButtons.tint(cancelButton, tintColor);
            WordButtons.tint(okButton, tintColor);
            topLayout.setBackgroundColor(backgroundColor);
            WordButtons.tint(resetButton, tintColor);
            // All five tab buttons start unselected, so their top drawables get the plain tint.
            tintButton(straightRadio, false, false);
            tintButton(mirrorVRadio, false, false);
            tintButton(mirrorHRadio, false, false);
            tintButton(presetRadio, false, false);
            tintButton(stretchRadio, false, false);
            straightRadio.setTextColor(tintColor);
            mirrorVRadio.setTextColor(tintColor);
            mirrorHRadio.setTextColor(tintColor);
            presetRadio.setTextColor(tintColor);
            stretchRadio.setTextColor(tintColor);
            allResetButton.setColorFilter(tintColor);
            WordButtons.tint(xStretchResetButton, tintColor);
            WordButtons.tint(yStretchResetButton, tintColor);
            allResetText.setTextColor(tintColor);
            yStretchValue.setTextColor(tintColor);
            xStretchValue.setTextColor(tintColor);
            mainLayout.setBackgroundColor(backgroundColor);
            stretchLayout.setBackgroundColor(backgroundColor);
            stretchPanel.setBackgroundColor(backgroundColor);
            xStretchProgress.setProgressColor(getResources().getColor(R.color.editor_theme_color));
            xStretchProgress.setBgColor(tinted_color);
            yStretchProgress.setProgressColor(getResources().getColor(R.color.editor_theme_color));
            yStretchProgress.setBgColor(tinted_color);
            seekBar.setProgressColor(getResources().getColor(R.color.editor_theme_color));
            seekBar.setBgColor(tinted_color);
            seekBar.setThumbColor(getResources().getColor(R.color.editor_theme_color));
            seekValueText.setTextColor(tintColor);
        }
        // API 23 and lower use no top margin and 5dp below the centre row; newer versions use 10dp
        // above and 15dp below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            int marginBottom = DensityUtils.dpToPx(requireContext(), 5.0F);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) centerLayout.getLayoutParams();
            params.topMargin = 0;
            params.bottomMargin = marginBottom;
            centerLayout.setLayoutParams(params);
        } else {
            int marginTop = DensityUtils.dpToPx(requireContext(), 10.0F);
            int marginBottom = DensityUtils.dpToPx(requireContext(), 15.0F);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) centerLayout.getLayoutParams();
            params.topMargin = marginTop;
            params.bottomMargin = marginBottom;
            centerLayout.setLayoutParams(params);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (host != null) {
            CropControllerView panel = (CropControllerView) host.getMosaicPanel();
            if (panel != null) {
                panel.active = false;
                panel.setVisibility(View.GONE);
            }
        }
        // Restore the state from before the fragment was opened unless it was applied or cancelled
        if (!cropApplied && host != null && cropParams != null) {
            // Restores the mirror, angle and both stretch values, applies savedRatio when one was
            // recorded, then refreshes the preview and leaves crop state.
            cropParams.setMirror(cropMirror);
            cropParams.setStraighten(savedProgress);
            cropParams.percentX = savedXStretch;
            cropParams.percentY = savedYStretch;
            CropStateListener panel = host.getMosaicPanel();
            if (panel != null) {
                if (savedRatio != null) {
                    ((CropControllerView) panel).setCropRatio(savedRatio);
                }
                ((CropControllerView) panel).updateTransform(cropParams);
                panel.setCropState(false);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (seekValueText != null && cropParams != null) {
            progressValue = cropParams.getStraighten();
            seekValueText.setText(String.valueOf((int) progressValue));
        }
    }

    @Override
    public final void onStartTrackingTouch() {
        if (host != null) {
            host.setLoading(true);
        }
        if (cropParams != null) {
            progressValue = cropParams.getStraighten();
        }
    }

    @Override
    public final void onStopTrackingTouch() {
        if (host != null) {
            host.setLoading(false);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_fragment_crop, container, false);
        return view;
    }

    @Override
    public final void onProgressChanged(TextProgressView view, int progress) {
        if (host != null) {
            CropStateListener panel = host.getMosaicPanel();
            if (panel != null) {
                cropParams.setStraighten(progress);
                ((CropControllerView) panel).updateTransform(cropParams);
                resetButton.setEnabled(progress != 0);
                seekValueText.setText(String.valueOf(progress));
            }
        }
    }

    /**
     * Builds a new transformer carrying every setting of source: both bounds, mirror, rotation,
     * scale, angle, both stretch values and the crop rect. A null source gives null.
     */
    public final ImageTransformer copyCropParams(ImageTransformer source) {
        if (source != null) {
            ImageTransformer copy = new ImageTransformer();
            copy.setTargetBounds(source.getTargetBounds());
            copy.setSourceBounds(source.getSourceBounds());
            copy.setMirror(source.getMirror());
            copy.setRotation(source.getRotation());
            copy.setScale(source.getScale());
            copy.setStraighten(source.getStraighten());
            copy.percentX = source.percentX;
            copy.percentY = source.percentY;
            copy.setCropRect(source.getCropRect());
            return copy;
        }
        return null;
    }

    @Override
    public final void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.editor_cropCancel) {
            cancelCrop();
        } else if (viewId == R.id.editor_cropOk) {
            if (host != null && !applying) {
                // applying blocks a second OK, and cropApplied stops onDestroyView from undoing
                // the result.
                applying = true;
                cropApplied = true;
                CropStateListener panel = host.getMosaicPanel();
                // The host is made visible and reset before the crop is baked into the layer.
                host.setVisible(true);
                host.reset();
                if (panel != null) {
                    // The crop rect is the fitted image size moved to the origin; for example, fit
                    // bounds from 40,10 to 240,160 give a rect from 0,0 to 200,150.
                    RectF imageBounds = cropParams.computeFitBounds(imageWidth, imageHeight);
                    RectF cropBounds = new RectF(0f, 0f, imageBounds.width(), imageBounds.height());
                    cropParams.setCropRect(cropBounds);
                    // The layer receives a copy with mirror and angle zeroed, while cropParams
                    // keeps them for the history entry.
                    ImageTransformer resetTransformer = copyCropParams(cropParams);
                    resetTransformer.setMirror(Mirror.NONE);
                    resetTransformer.setStraighten(0.0f);
                    CropControllerView panelView = (CropControllerView) panel;
                    TouchHandler handler = panelView.touchHandler;
                    if (handler != null) {
                        RectF sourceBounds = panelView.cropWindow.bounds;
                        // Binds the copy to the panel's image rect and the current crop window
                        // before the layer matrix is computed from it.
                        resetTransformer.setBounds(panelView.imageRect, sourceBounds);
                        RectF targetRect = panelView.lastCropBounds;
                        SingleImageLayer layer = (SingleImageLayer) handler;
                        // The matrix comes from the layer's base and bound rects; the layer then
                        // keeps the copy as its crop operation and has crop turned on.
                        Matrix matrix = resetTransformer.computeMatrix(layer.mBase, layer.mBound);
                        layer.cropOperation = resetTransformer;
                        layer.imageMatrix.set(matrix);
                        layer.cropEnabled = true;
                        panelView.transformer = resetTransformer;
                        sourceBounds = panelView.cropWindow.bounds;
                        // Records the window just applied as the panel's last crop bounds.
                        if (targetRect != null) {
                            targetRect.set(sourceBounds);
                        }
                        // Re-reads the handler, image rect and transformer from the panel; the
                        // transformer is the copy stored just above.
                        handler = panelView.touchHandler;
                        targetRect = panelView.imageRect;
                        resetTransformer = panelView.transformer;
                        ((SingleImageLayer) handler).applyCrop(targetRect, sourceBounds, resetTransformer, true);
                    }
                    // Copies the bounds from the copy back onto cropParams, so the history entry
                    // gets the window chosen on screen.
                    cropParams.setBounds(resetTransformer.getSourceBounds(), resetTransformer.getTargetBounds());
                    // Only a changed transform is recorded; an unchanged one takes the else
                    // branch, which hides the host overlay and cancels, restoring the snapshot.
                    if (cropParams.hasChanges()) {
                        if (host != null && cropParams.hasChanges() && editHistory != null) {
                            // The new session carries a copy of cropParams, the layers seen at
                            // open as overlays, and an empty layer list.
                            EditSession state = new EditSession();
                            ImageTransformer param = copyCropParams(cropParams);
                            param.setCropRect(cropParams.getCropRect());
                            state.editType = EditHistory.EditType.CROP;
                            state.filterSettings = param;
                            state.overlays = baseItems;
                            state.layers = new ArrayList();
                            historyItems.add(state);
                            editHistory.push(state);
                        }
                        // After the push, the host list is rebuilt from the filtered sessions,
                        // crop mode ends, the paint state's items go to the host, and showFragment
                        // is called with this fragment.
                        List filtered = host.getPaintState().filterItems(historyItems, false);
                        host.setDataList(filtered);
                        panel.setCropState(false);
                        if (host != null) {
                            ItemProvider provider = host.getPaintState();
                            if (provider != null) {
                                List items = provider.getItems();
                                host.setList(items);
                            }
                        }
                        host.showFragment(CropFragment.this);
                    } else {
                        host.setVisible(false);
                        cancelCrop();
                    }
                }
            }
        } else if (viewId == R.id.editor_cropStraight) {
            // Tab behaviour: the other two tabs close first, then this one toggles between
            // selected with its panel shown and unselected with the panel hidden.
            deselectPreset();
            deselectStretch();
            if (straightRadio.isSelected()) {
                straightRadio.setSelected(false);
                straightRadio.setTextColor(requireActivity().getResources().getColor(R.color.editor_crop_text_color));
                tintButton(straightRadio, false, false);
                setViewVisible(topLayout, false);
            } else {
                straightRadio.setSelected(true);
                straightRadio.setTextColor(requireActivity().getResources().getColor(R.color.editor_theme_color));
                tintButton(straightRadio, true, false);
                setViewVisible(topLayout, true);
            }
        } else if (viewId == R.id.editor_cropMirrorV) {
            if (host != null) {
                CropStateListener panel = host.getMosaicPanel();
                // The chain flips the HORIZONTAL part of the mirror mode: NONE becomes HORIZONTAL,
                // HORIZONTAL becomes NONE, VERTICAL becomes BOTH and BOTH becomes VERTICAL.
                if (panel != null) {
                    // Describe: 垂直镜像
                    if (cropParams.getMirror() == Mirror.VERTICAL) {
                        cropParams.setMirror(Mirror.BOTH);
                    } else if (cropParams.getMirror() == Mirror.HORIZONTAL) {
                        cropParams.setMirror(Mirror.NONE);
                    } else if (cropParams.getMirror() == Mirror.BOTH) {
                        cropParams.setMirror(Mirror.VERTICAL);
                    } else {
                        cropParams.setMirror(Mirror.HORIZONTAL);
                    }
                    ((CropControllerView) panel).updateTransform(cropParams);
                }
            }
        } else if (viewId == R.id.editor_cropMirrorH) {
            if (host != null) {
                CropStateListener panel = host.getMosaicPanel();
                // The chain flips the VERTICAL part: NONE becomes VERTICAL, VERTICAL becomes NONE,
                // HORIZONTAL becomes BOTH and BOTH becomes HORIZONTAL.
                if (panel != null) {
                    // Describe: 水平镜像
                    if (cropParams.getMirror() == Mirror.HORIZONTAL) {
                        cropParams.setMirror(Mirror.BOTH);
                    } else if (cropParams.getMirror() == Mirror.VERTICAL) {
                        cropParams.setMirror(Mirror.NONE);
                    } else if (cropParams.getMirror() == Mirror.BOTH) {
                        cropParams.setMirror(Mirror.HORIZONTAL);
                    } else {
                        cropParams.setMirror(Mirror.VERTICAL);
                    }
                    ((CropControllerView) panel).updateTransform(cropParams);
                }
            }
        } else if (viewId == R.id.editor_cropPreset) {
            // Same tab toggling, for the ratio strip.
            deselectStraight();
            deselectStretch();
            if (presetRadio.isSelected()) {
                presetRadio.setSelected(false);
                presetRadio.setTextColor(requireActivity().getResources().getColor(R.color.editor_crop_text_color));
                tintButton(presetRadio, false, false);
                setViewVisible(ratioRecycler, false);
            } else {
                presetRadio.setSelected(true);
                presetRadio.setTextColor(requireActivity().getResources().getColor(R.color.editor_theme_color));
                tintButton(presetRadio, true, false);
                setViewVisible(ratioRecycler, true);
            }
        } else if (viewId == R.id.editor_cropReset) {
            // Clears the rotation, angle and mirror and sets both bounds to the unit rect; the
            // stretch percentages and the chosen ratio stay as they are.
            if (cropParams != null && host != null) {
                cropParams.setRotation(Rotation.ZERO);
                cropParams.setStraighten(0.0f);
                cropParams.setMirror(Mirror.NONE);
                // Writes into the RectF objects returned by the getters instead of replacing them.
                cropParams.getSourceBounds().set(ImageTransformer.Companion.getUNIT_RECT());
                cropParams.getTargetBounds().set(ImageTransformer.Companion.getUNIT_RECT());
                resetButton.setEnabled(false);
                CropStateListener panel = host.getMosaicPanel();
                if (panel != null) {
                    cropParams.setStraighten(0f);
                    ((CropControllerView) panel).updateTransform(cropParams);
                    seekValueText.setText(String.valueOf(0));
                    seekBar.setProgress(0);
                }
            }
        } else if (viewId == R.id.editor_cropStretch) {
            // Same tab toggling, for the stretch panel.
            deselectStraight();
            deselectPreset();
            if (stretchRadio.isSelected()) {
                stretchRadio.setSelected(false);
                stretchRadio.setTextColor(requireActivity().getResources().getColor(R.color.editor_crop_text_color));
                tintButton(stretchRadio, false, false);
                setViewVisible(stretchLayout, false);
            } else {
                stretchRadio.setSelected(true);
                stretchRadio.setTextColor(requireActivity().getResources().getColor(R.color.editor_theme_color));
                tintButton(stretchRadio, true, false);
                setViewVisible(stretchLayout, true);
            }
        } else if (viewId == R.id.editor_xStretchReset) {
            // Zeroes one axis, then syncs cropParams, the preview, the bar, the label and the
            // reset button; all of these are updated only when the panel exists.
            xStretch = 0;
            if (host != null) {
                CropStateListener panel = host.getMosaicPanel();
                if (panel != null) {
                    cropParams.percentX = xStretch;
                    ((CropControllerView) panel).updateTransform(cropParams);
                    xStretchResetButton.setEnabled(xStretch != 0);
                    xStretchProgress.setProgress(xStretch);
                    xStretchValue.setText("" + xStretch);
                }
            }
        } else if (viewId == R.id.editor_yStretchReset) {
            yStretch = 0;
            if (host != null) {
                CropStateListener panel = host.getMosaicPanel();
                if (panel != null) {
                    cropParams.percentY = yStretch;
                    ((CropControllerView) panel).updateTransform(cropParams);
                    yStretchResetButton.setEnabled(yStretch != 0);
                    yStretchProgress.setProgress(yStretch);
                    yStretchValue.setText("" + yStretch);
                }
            }
        } else if (viewId == R.id.editor_cropAllReset || viewId == R.id.ll_cropAllReset) {
            // Resets the ratio, mirror, angle and both stretch values together, leaving rotation
            // and bounds to the straighten reset. The local fields are zeroed even when no panel
            // exists.
            this.xStretch = 0;
            this.yStretch = 0;
            progressValue = 0f;
            if (host != null) {
                CropStateListener panel = host.getMosaicPanel();
                if (panel != null) {
                    currentRatio = Texture.Free;
                    RatioAdapter adapter = ratioAdapter;
                    // Highlights the Free row and redraws the whole strip, since the previously
                    // highlighted row is not tracked on this path.
                    adapter.selectedIndex = DEFAULT_INDEX;
                    adapter.notifyDataSetChanged();
                    ((CropControllerView) panel).setCropRatio(currentRatio);
                    cropParams.setMirror(Mirror.NONE);
                    cropParams.setStraighten(progressValue);
                    // The angle was just set to 0, so this disables the straighten reset.
                    resetButton.setEnabled(progressValue != 0);
                    seekValueText.setText((int) progressValue + "");
                    cropParams.percentX = xStretch;
                    cropParams.percentY = yStretch;
                    ((CropControllerView) panel).updateTransform(cropParams);
                    yStretchResetButton.setEnabled(yStretch != 0);
                    yStretchProgress.setProgress(yStretch);
                    yStretchValue.setText("" + yStretch);
                    xStretchResetButton.setEnabled(xStretch != 0);
                    xStretchProgress.setProgress(xStretch);
                    xStretchValue.setText("" + xStretch);
                    seekBar.setProgress((int) progressValue);
                }
            }
        }
    }

    /**
     * Colours the top compound drawable, index 1 of getCompoundDrawables, with the highlight
     * colour when selected or with tintColor otherwise; in the DEFAULT style it changes nothing.
     * The button must have a top drawable, since it is used without a null check.
     */
    public final void tintButton(AppCompatRadioButton button, boolean selected, boolean isRight) {
        if (themeMode != EditorView2.BackgroundStyle.DEFAULT) {
            Drawable drawable = button.getCompoundDrawables()[1];
            if (selected) {
                drawable.setColorFilter(getResources().getColor(R.color.editor_text_top_icon_select_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden panel releases its layout space.
     */
    public final void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Unselects the tab and hides its panel only if it is selected, so calling it on an idle tab
     * has no effect; the tab handlers use this and its two siblings to keep one panel open.
     */
    public final void deselectStraight() {
        if (straightRadio.isSelected()) {
            straightRadio.setSelected(false);
            straightRadio.setTextColor(requireActivity().getResources().getColor(R.color.editor_crop_text_color));
            tintButton(straightRadio, false, false);
            setViewVisible(topLayout, false);
        }
    }

    public final void deselectPreset() {
        if (presetRadio.isSelected()) {
            presetRadio.setSelected(false);
            presetRadio.setTextColor(requireActivity().getResources().getColor(R.color.editor_crop_text_color));
            tintButton(presetRadio, false, false);
            setViewVisible(ratioRecycler, false);
        }
    }

    public final void deselectStretch() {
        if (stretchRadio.isSelected()) {
            stretchRadio.setSelected(false);
            stretchRadio.setTextColor(requireActivity().getResources().getColor(R.color.editor_crop_text_color));
            tintButton(stretchRadio, false, false);
            setViewVisible(stretchLayout, false);
        }
    }

    /**
     * Sets cropApplied first so that onDestroyView does not repeat the rollback. It then writes
     * the opening snapshot into cropParams, refreshes the preview, applies savedRatio if one was
     * recorded, leaves crop state and calls showFragment with this fragment. With no host or no
     * cropParams, only the flag changes.
     */
    public final void cancelCrop() {
        cropApplied = true;
        if (host != null && cropParams != null) {
            cropParams.setMirror(cropMirror);
            cropParams.setStraighten(savedProgress);
            cropParams.percentX = savedXStretch;
            cropParams.percentY = savedYStretch;
            CropStateListener panel = host.getMosaicPanel();
            if (panel != null) {
                ((CropControllerView) panel).updateTransform(cropParams);
                if (savedRatio != null) {
                    ((CropControllerView) panel).setCropRatio(savedRatio);
                }
                panel.setCropState(false);
            }
            host.showFragment(CropFragment.this);
        }
    }

    /**
     * One preset icon; as an inner class, its click handler can reach the fragment's cropParams,
     * host and ratioAdapter.
     */
    public final class RatioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView iconView;

        public RatioViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.editor_ratio_icon);
            iconView.setOnClickListener(this);
            // Non-default styles use the white ripple background.
            if (themeMode != EditorView2.BackgroundStyle.DEFAULT) {
                iconView.setBackgroundResource(R.drawable.editor_radio_ripple_bg_white);
            }
        }

        @Override
        public final void onClick(View view) {
            // getAdapterPosition returns -1 (NO_POSITION) while the row is not bound to a
            // position, and such clicks are ignored.
            int position = getAdapterPosition();
            if (position != -1 && ratioAdapter != null) {
                Texture newRatio = ratioAdapter.items.get(position).texture;
                ratioAdapter.selectedIndex = position;
                if (host != null) {
                    CropStateListener panel = host.getMosaicPanel();
                    if (panel != null) {
                        CropControllerView panelView = (CropControllerView) panel;
                        // The ratio is applied before the crop window bounds are read, so the
                        // bounds reflect the new ratio when they are bound into cropParams and
                        // passed to the layer.
                        panelView.setCropRatio(newRatio);
                        ImageTransformer param = cropParams;
                        RectF sourceBounds = panelView.cropWindow.bounds;
                        param.setBounds(panelView.imageRect, sourceBounds);
                        TouchHandler handler = panelView.touchHandler;
                        if (handler != null) {
                            ((SingleImageLayer) handler).applyCropTransform(param);
                        }
                        panelView.transformer = param;
                        panelView.updateTransform(cropParams);
                    }
                }
                // Redraws the new row and the row last drawn as selected; moving from row 2 to row
                // 5 notifies 5 and 2, since pendingIndex still holds 2 until row 5 is rebound.
                ratioAdapter.notifyItemChanged(ratioAdapter.selectedIndex);
                ratioAdapter.notifyItemChanged(ratioAdapter.pendingIndex);
            }
        }
    }

    /**
     * Binds the preset list; selectedIndex is the highlighted row (-1 for none at first), and
     * pendingIndex remembers which row was last drawn highlighted.
     */
    public final class RatioAdapter extends RecyclerView.Adapter {
        public int selectedIndex = -1;
        public int pendingIndex = -1;
        /**
         * Replaced by the list passed to the constructor, which is the fragment's own ratioList,
         * so changing that list changes the adapter's data.
         */
        public List<DrawState> items = new ArrayList();
        public final LayoutInflater inflater;

        public RatioAdapter(Context context, List<DrawState> list) {
            this.inflater = LayoutInflater.from(context);
            this.items = list;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.editor_ratio_list_item, parent, false);
            return new RatioViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RatioViewHolder viewHolder = (RatioViewHolder) holder;
            AspectRatio ratio = items.get(position).loader;
            // A highlighted row shows the select icon and updates pendingIndex; other rows show
            // the normal icon.
            if (selectedIndex == position) {
                pendingIndex = selectedIndex;
                viewHolder.iconView.setImageResource(ratio.resSelectIconId);
            } else {
                viewHolder.iconView.setImageResource(ratio.resIconId);
            }
        }

        @Override
        public final int getItemCount() {
            // Reports zero rows when items is null.
            return items != null ? items.size() : 0;
        }
    }
}
