/*
 * Drives the text-styling panel of a photo editor: a fragment whose controls edit the font,
 * colours, stroke, shadow, background, spacing, size, alignment and orientation of the text
 * element selected on the host's text layer. Each style value is mirrored in a field; a control
 * handler updates that field and pushes the change live, either through the TextEditCallback that
 * editorListener is cast to, or by writing straight to the selected TextElement's style, paints
 * and layout. buildState and applyState convert between those fields and a TextStyle2, and
 * ColorTab maps the four colour tabs (text, stroke, shadow, background) onto one shared palette
 * and seek bar. Lifecycle order matters: onAttach creates the lists and colour adapter, onCreate
 * finds the host and theme, and onViewCreated binds every view and starts FontLoadTask to fill the
 * font list from assets. A shared absorbing flag marks colour-absorb mode, and most interactions
 * end it through resetAbsorbing.
 */
package editor.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;

import app.brush.TextStyle2;
import app.brush.Vec3;
import app.edit.Layer;
import app.editor.contract.EditorPanelListener;
import app.editor.contract.EditorView2;
import app.editor.contract.TextBackgroundCallback;
import app.editor.item.TextElement;
import app.editor.layer.TextLayer;
import editor.adapter.ColorAdapter;
import editor.adapter.FontAdapter;
import editor.adapter.TextBackgroundAdapter;

/**
 * Registers itself as the listener for buttons, seek bars, the tab layout, the three adapters and
 * the two TextProgressView shadow controls. It tells sources apart by view id in onClick and by
 * object identity in both onProgressChanged overloads, and the handlers assume onViewCreated has
 * already filled the view fields.
 */
public class TextEditorFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TabLayout.OnTabSelectedListener, ColorAdapter.ColorChangeListener, FontAdapter.OnFontSelectListener, TextBackgroundAdapter.TextBackgroundListener, TextProgressView.OnProgressChangeListener, EditorPanelListener {
    public LinearLayout operateTab, adjustLayout, colorLayout;
    public AppCompatImageButton cancelButton, confirmButton, keyboardButton;
    public AppCompatRadioButton fontRadio, colorRadio, spacingRadio, copyRadio;
    public RecyclerView fontRecycler, colorRecycler, bgRecycler;
    public TextView offsetLabel, shadowXValue, shadowYValue, seekTitle, seekValue, spacingValue, lineSpacingValue, transparencyValue, spacingText, lineText;
    public TextProgressView shadowXSeek, shadowYSeek;
    public SeekBar shadowXBar, shadowYBar, colorSeek, spacingSeek, lineSpacingSeek, transparencySeek;
    public AppCompatImageButton alignLeft, alignCenter, alignRight, alignHorizontal, alignVertical;
    public CircleImageView absorbColorView;
    public TabLayout colorTabLayout;
    public LinearLayout shadowLayout, mainLayout;
    public ColorAdapter colorAdapter;
    public FontAdapter fontAdapter;
    public TextBackgroundAdapter bgAdapter;
    public AppCompatImageView colorDisableButton;
    public AppCompatImageView customColorButton;
    public AppCompatTextView customColorBorder;
    /**
     * Non-DEFAULT styles switch onViewCreated, the tab listeners and tintAlignButton to tinted
     * icons; only WHITE also replaces the tint colours below in onCreate, so any other non-DEFAULT
     * style tints with their initial values.
     */
    public EditorView2.BackgroundStyle themeMode = EditorView2.BackgroundStyle.DEFAULT;

    /**
     * Live style mirror, read by buildState and the copy button and rewritten by applyState. alpha
     * and bgAlpha are 0..255 values for colorSeek on the text and background tabs; strokeWidth and
     * shadowRadius share that seek bar, capped at maxStrokeWidth; shadowX and shadowY follow the
     * shadow TextProgressViews. Colours are packed ARGB ints as passed to the callback setters.
     */
    public int shadowX = 0, shadowY = 0, alpha = 255, strokeWidth = 0, bgAlpha = 150, shadowRadius = 0, textColor = -1, strokeColor = -16777216, bgColor = -15536129, shadowColor = -1;
    /**
     * lineSpacing holds the size bar's position and baseSpacing its centre, so the text-size
     * offset is lineSpacing minus baseSpacing: the defaults 50 and 50 give 0, a bar at 65 gives
     * +15. alignMode is the orientation code, 1 for horizontal and 2 for vertical; maxStrokeWidth
     * caps colorSeek on the stroke and shadow tabs.
     */
    public int lineSpacing = 50, baseSpacing = 50, maxStrokeWidth = 25, alignMode = 1;
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * Icons for the four colour tabs; the array index becomes ColorTab.index and selectedTab, so
     * the order text, stroke, shadow, background must match the switch cases in the handlers.
     */
    public int[] tabIconResIds = new int[]{R.drawable.editor_ic_text_text, R.drawable.editor_ic_text_stroke, R.drawable.editor_ic_text_shadow, R.drawable.editor_ic_text_bg};
    /**
     * defaultAlign picks the initially highlighted alignment button in onViewCreated: center,
     * left, or, for any other value, right.
     */
    public String fontName = "default", defaultAlign = "center";
    /**
     * boxHeight stores the letter-spacing bar and boxWidth the line-spacing bar. backgroundIndex
     * is kept one above the background adapter's position: applyState selects backgroundIndex - 1,
     * and clearing the background stores 0 while the adapter gets -1.
     */
    public int boxHeight = 0, boxWidth = 0, backgroundIndex = 0;
    /**
     * Theme colours used for tinting; onCreate replaces all four from resources only in WHITE
     * mode.
     */
    public int iconTint = -16777216, whiteColor = -1, thumbTint = -16777216, progressTint = -16777216;
    /**
     * Background option drawables; onAttach copies them into colorResIds, which is the list handed
     * to the TextBackgroundAdapter.
     */
    public int[] bgResIds = new int[]{R.drawable.editor_text_bg_one_selector, R.drawable.editor_text_bg_two_selector, R.drawable.editor_text_bg_three_selector, R.drawable.editor_text_bg_four_selector, R.drawable.editor_text_bg_five_selector};
    public ArrayList<Integer> colorResIds = new ArrayList<>();
    /**
     * Host callback obtained in onCreate; every use casts it to
     * PhotoEditorActivity.TextEditCallback and reaches the editor activity through it. While it is
     * null, handlers leave the text element alone; some still update their field or label, others
     * change nothing at all.
     */
    public TextBackgroundCallback editorListener;
    /**
     * Set in onCreate only when the activity implements EditorView2 and cleared in onDestroy, so
     * each use checks it for null first.
     */
    public EditorView2 hostActivityRef;
    /**
     * colorTabs maps each custom tab view back to its index, and panels holds the three switchable
     * panels for showPanel; both are created in onAttach and filled in onViewCreated.
     */
    public ArrayList<ColorTab> colorTabs;
    public ArrayList<View> panels;
    public AppCompatImageButton selectedAlignButton;
    public AssetManager assets;
    public ArrayList<String> fontList = new ArrayList<>();

    /**
     * Last custom-picker choice for the text, stroke, background and shadow tabs; the
     * custom-colour button reopens ColorPickerPopup at the choice of the current tab, and each
     * stays null until a colour is picked on that tab.
     */
    public Vec3 fontChoice, strokeChoice, bgChoice, shadowChoice;
    /**
     * Per tab, whether its colour came from the custom picker (picked) or from absorbing
     * (absorbed). A palette tap clears both; when either is set, onTabSelected clears the palette
     * highlight, since the colour is not a palette entry.
     */
    public boolean textColorPicked = false, strokeColorPicked = false, bgColorPicked = false, shadowColorPicked = false;
    public boolean textColorAbsorbed = false, strokeColorAbsorbed = false, bgColorAbsorbed = false, shadowColorAbsorbed = false;
    /**
     * True from the absorb button until resetAbsorbing runs; while set, the host's text layer is
     * shown and the selected element has absorbing enabled.
     */
    public boolean absorbing = false;
    /**
     * Colours pushed when absorb mode starts and shown as the absorb button's circle on each tab.
     * Field initialisers run top to bottom, so strokeAbsorbColor and bgAbsorbColor take the
     * initial strokeColor and bgColor.
     */
    public int textAbsorbColor = -16777216;
    public int strokeAbsorbColor = strokeColor;
    public int bgAbsorbColor = bgColor;
    public int shadowAbsorbColor = -16777216;
    /**
     * Index of the active colour tab, 0 text, 1 stroke, 2 shadow, 3 background; it decides which
     * value colorSeek, the palette, the disable button, the custom picker and the absorb button
     * act on. Only onTabSelected changes it, and it starts at 0.
     */
    public int selectedTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; the root is not attached to the container here, and all view binding
        // happens in onViewCreated.
        return inflater.inflate(R.layout.editor_text_fragment, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The lists and colour adapter are created here, before onViewCreated adds panels and tabs
        // and sets the adapter on its recycler.
        this.colorTabs = new ArrayList<>();
        this.panels = new ArrayList<>();
        this.colorAdapter = new ColorAdapter(context);
        this.colorAdapter.colorListener = this;
        this.getResources().getDimensionPixelSize(R.dimen.editor_text_color_top_size);
        // Cleared before refilling so a repeated attach does not duplicate the background options.
        this.colorResIds.clear();

        for(int i = 0; i < this.bgResIds.length; ++i) {
            this.colorResIds.add(this.bgResIds[i]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.getActivity();
        // Only an EditorView2 host supplies a callback and a theme; with any other activity both
        // stay at their defaults and handlers that need the callback do nothing to the element.
        if (activity instanceof EditorView2) {
            this.hostActivityRef = (EditorView2) activity;
            this.editorListener = this.hostActivityRef.getSaveState();
        }

        if (this.hostActivityRef != null) {
            this.themeMode = this.hostActivityRef.getBackgroundStyle();
        }

        // Only the WHITE style swaps in resource colours; DEFAULT keeps the initial values, which
        // it does not use for tinting anyway.
        if (this.themeMode == EditorView2.BackgroundStyle.WHITE) {
            this.iconTint = this.getResources().getColor(R.color.editor_white_mode_color);
            this.whiteColor = this.getResources().getColor(R.color.editor_white);
            this.thumbTint = this.getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            this.progressTint = this.getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }

    }

    /**
     * Binds every control and registers this fragment as its listener, then builds the colour
     * tabs, attaches the three adapters, seeds the seek bars and alignment buttons from the
     * fields, applies theme tinting, and finally starts FontLoadTask. The task is started last
     * because its background step returns nothing unless fontAdapter and assets are already set.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        this.mainLayout = (LinearLayout) view.findViewById(R.id.ll_text_main);
        this.operateTab = (LinearLayout) view.findViewById(R.id.ll_text_operate_tab);
        this.cancelButton = (AppCompatImageButton) view.findViewById(R.id.editor_text_cancel);
        this.cancelButton.setOnClickListener(this);
        this.confirmButton = (AppCompatImageButton) view.findViewById(R.id.editor_text_confirm);
        this.confirmButton.setOnClickListener(this);
        this.keyboardButton = (AppCompatImageButton) view.findViewById(R.id.editor_text_keyboard);
        this.keyboardButton.setOnClickListener(this);
        this.fontRadio = (AppCompatRadioButton) view.findViewById(R.id.editor_text_font);
        this.fontRadio.setOnClickListener(this);
        this.colorRadio = (AppCompatRadioButton) view.findViewById(R.id.editor_text_color);
        this.colorRadio.setOnClickListener(this);
        this.spacingRadio = (AppCompatRadioButton) view.findViewById(R.id.editor_text_spacing);
        this.spacingRadio.setOnClickListener(this);
        this.copyRadio = (AppCompatRadioButton) view.findViewById(R.id.editor_text_copy);
        this.copyRadio.setOnClickListener(this);
        this.fontRecycler = (RecyclerView) view.findViewById(R.id.editor_text_font_list);
        // panels is filled in the order font list, colour layout, adjust layout; showPanel makes
        // one of them visible by matching view ids.
        this.panels.add(this.fontRecycler);
        this.colorLayout = (LinearLayout) view.findViewById(R.id.editor_text_color_layout);
        this.colorTabLayout = (TabLayout) view.findViewById(R.id.editor_text_color_tab);
        this.colorTabLayout.addOnTabSelectedListener(this);
        this.colorRecycler = (RecyclerView) view.findViewById(R.id.editor_text_color_recycler_view);
        this.offsetLabel = (TextView) view.findViewById(R.id.tv_offset);
        this.shadowXBar = (SeekBar) view.findViewById(R.id.editor_text_shadowx_seek);
        this.shadowXBar.setOnSeekBarChangeListener(this);
        this.shadowYBar = (SeekBar) view.findViewById(R.id.editor_text_shadowy_seek);
        this.shadowYBar.setOnSeekBarChangeListener(this);
        this.shadowXValue = (TextView) view.findViewById(R.id.tv_text_shadow_x_value);
        this.shadowYValue = (TextView) view.findViewById(R.id.tv_text_shadow_y_value);
        this.seekTitle = (TextView) view.findViewById(R.id.editor_text_seek_title);
        this.colorSeek = (SeekBar) view.findViewById(R.id.editor_text_color_seek);
        this.colorSeek.setOnSeekBarChangeListener(this);
        this.seekValue = (TextView) view.findViewById(R.id.editor_text_seek_value);
        this.shadowLayout = (LinearLayout) view.findViewById(R.id.ll_shadow);
        LinearLayout colorSeekbarItem = (LinearLayout) view.findViewById(R.id.ll_text_color);
        this.colorDisableButton = (AppCompatImageView) view.findViewById(R.id.editor_text_color_disable);
        this.colorDisableButton.setOnClickListener(this);
        this.bgRecycler = (RecyclerView) view.findViewById(R.id.editor_text_bg_recycler);
        this.shadowXSeek = (TextProgressView) view.findViewById(R.id.text_shadowx_seek);
        this.shadowXSeek.setSeekBarProgressClickListener(this);
        this.shadowYSeek = (TextProgressView) view.findViewById(R.id.text_shadowy_seek);
        this.shadowYSeek.setSeekBarProgressClickListener(this);

        this.panels.add(this.colorLayout);
        LinearLayout spacingLinearLayout = (LinearLayout) view.findViewById(R.id.editor_text_spacing_linear);
        this.spacingSeek = (SeekBar) view.findViewById(R.id.editor_text_spacing_seekbar);
        this.spacingSeek.setOnSeekBarChangeListener(this);
        this.spacingValue = (TextView) view.findViewById(R.id.tv_text_spacing_value);
        this.lineSpacingSeek = (SeekBar) view.findViewById(R.id.editor_text_line_spacing_seekbar);
        this.lineSpacingSeek.setOnSeekBarChangeListener(this);
        this.lineSpacingValue = (TextView) view.findViewById(R.id.tv_text_line_spacing_value);
        this.transparencySeek = (SeekBar) view.findViewById(R.id.editor_text_transparency_seekbar);
        this.transparencySeek.setOnSeekBarChangeListener(this);
        this.transparencyValue = (TextView) view.findViewById(R.id.tv_text_transparency_value);
        this.alignLeft = (AppCompatImageButton) view.findViewById(R.id.editor_text_align_left);
        this.alignLeft.setOnClickListener(this);
        this.alignCenter = (AppCompatImageButton) view.findViewById(R.id.editor_text_align_center);
        this.alignCenter.setOnClickListener(this);
        this.alignRight = (AppCompatImageButton) view.findViewById(R.id.editor_text_align_right);
        this.alignRight.setOnClickListener(this);
        this.alignHorizontal = (AppCompatImageButton) view.findViewById(R.id.editor_text_align_horizontal);
        this.alignHorizontal.setOnClickListener(this);
        this.alignVertical = (AppCompatImageButton) view.findViewById(R.id.editor_text_align_vertical);
        this.alignVertical.setOnClickListener(this);
        RelativeLayout alignLayout = (RelativeLayout) view.findViewById(R.id.ll_adjust_top);
        LinearLayout modeLinear = (LinearLayout) view.findViewById(R.id.ll_adjust_bottom);
        this.adjustLayout = (LinearLayout) view.findViewById(R.id.ll_adjust);
        this.panels.add(this.adjustLayout);
        this.spacingText = (TextView) view.findViewById(R.id.editor_text_spacing_text);
        this.lineText = (TextView) view.findViewById(R.id.tv_text_line);
        this.customColorButton = (AppCompatImageView) view.findViewById(R.id.editor_text_custom_color);
        AppCompatImageView customColorBackground = (AppCompatImageView) view.findViewById(R.id.editor_text_custom_color_select);
        this.customColorBorder = (AppCompatTextView) view.findViewById(R.id.editor_text_custom_color_select_border);
        this.customColorButton.setOnClickListener(this);
        this.customColorBorder.setOnClickListener(this);
        this.absorbColorView = (CircleImageView) view.findViewById(R.id.editor_text_absorb_color);
        this.absorbColorView.setOnClickListener(this);
        // The asset manager is shared with the font adapter and read again by FontLoadTask on its
        // worker thread.
        this.assets = this.getActivity().getAssets();
        this.fontAdapter = new FontAdapter(this.getActivity(), this.assets);
        this.fontAdapter.listener = this;

        int i;
        // One custom tab per icon. Each ColorTab keeps the index, the inflated tab view and its
        // indicator dot, so onTabSelected can recover the index from the tab's custom view.
        for(i = 0; i < this.tabIconResIds.length; ++i) {
            TabLayout.Tab tab = this.colorTabLayout.newTab();
            View view1 = LayoutInflater.from(this.getContext()).inflate(R.layout.editor_new_text_tab_color_item, (ViewGroup)null);
            ImageView iv = (ImageView)view1.findViewById(R.id.editor_text_tab_img);
            // Themed modes tint a drawable with iconTint through SRC_ATOP and set it as the image;
            // DEFAULT uses the icon untinted as the view background.
            if (this.themeMode != EditorView2.BackgroundStyle.DEFAULT) {
                Drawable drawable = this.getResources().getDrawable(this.tabIconResIds[i]);
                if (drawable != null) {
                    drawable.setColorFilter(this.iconTint, PorterDuff.Mode.SRC_ATOP);
                    iv.setImageDrawable(drawable);
                }
            } else {
                iv.setBackgroundResource(this.tabIconResIds[i]);
            }

            // The first icon starts selected, matching selectedTab's initial 0.
            if (i == 0) {
                iv.setSelected(true);
            }

            View horizontalPoint = view1.findViewById(R.id.editor_new_text_tab_point);
            ColorTab colorTab = new ColorTab(i, view1, horizontalPoint);
            this.colorTabs.add(colorTab);
            tab.setCustomView(view1);
            this.colorTabLayout.addTab(tab);
        }

        // Orientation 0 is horizontal and 1 vertical: the palette and background strips scroll
        // sideways, the font list downward.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity(), 0, false);
        this.colorRecycler.setLayoutManager(layoutManager);
        this.colorRecycler.setAdapter(this.colorAdapter);
        // Nested scrolling is off so the palette strip does not hand its scroll on to an enclosing
        // scrolling parent.
        this.colorRecycler.setNestedScrollingEnabled(false);
        this.colorAdapter.setSelected(1);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this.getActivity(), 1, false);
        this.fontRecycler.setLayoutManager(layoutManager1);
        this.fontRecycler.setAdapter(this.fontAdapter);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this.getActivity(), 0, false);
        this.bgRecycler.setLayoutManager(layoutManager2);
        this.bgAdapter = new TextBackgroundAdapter(this.getActivity(), this.colorResIds);
        this.bgAdapter.backgroundType = this.themeMode;
        this.bgAdapter.tintColor = this.iconTint;
        this.bgRecycler.setAdapter(this.bgAdapter);
        this.bgAdapter.listener = this;
        // Both shadow SeekBars span 0..20; their change handler sends the raw progress and labels
        // it as progress minus 10, so the middle position 10 reads 0.
        this.shadowXBar.setMax(20);
        this.shadowXBar.setProgress(this.shadowX);
        this.shadowXValue.setText("" + this.shadowX);
        this.shadowYBar.setMax(20);
        this.shadowYBar.setProgress(this.shadowY);
        this.shadowYValue.setText("" + this.shadowY);
        // The text tab is active first, so colorSeek starts as the 0..255 alpha bar at full
        // opacity, matching alpha's initial 255.
        this.colorSeek.setMax(255);
        this.colorSeek.setProgress(this.colorSeek.getMax());
        // The size bar starts at lineSpacing; with the defaults 50 and 50 the label shows an
        // offset of 0.
        this.transparencySeek.setProgress(this.lineSpacing);
        this.transparencyValue.setText("" + (this.lineSpacing - this.baseSpacing));
        // equals is called on the field, so defaultAlign must not be null. The chosen button is
        // also recorded in selectedAlignButton, which selectAlignButton needs before it will move
        // the highlight.
        if (this.defaultAlign.equals("center")) {
            this.alignCenter.setSelected(true);
            this.selectedAlignButton = this.alignCenter;
        } else if (this.defaultAlign.equals("left")) {
            this.alignLeft.setSelected(true);
            this.selectedAlignButton = this.alignLeft;
        } else {
            this.alignRight.setSelected(true);
            this.selectedAlignButton = this.alignRight;
        }

        // Horizontal orientation is highlighted, matching alignMode's initial 1.
        this.alignVertical.setSelected(false);
        this.alignHorizontal.setSelected(true);
        // The TextProgressView shadow controls run -10..10 and show their raw value, unlike the
        // 0..20 SeekBars.
        this.shadowXSeek.setMax(10);
        this.shadowXSeek.setProgress(this.shadowX);
        this.shadowYSeek.setMax(10);
        this.shadowYSeek.setProgress(this.shadowY);
        // The font adapter follows the same theme and tint as the rest of the panel.
        this.fontAdapter.mode = this.themeMode;
        this.fontAdapter.textColor = this.iconTint;
        // The absorb button is made visible only in Single mode; otherwise it keeps the visibility
        // the layout gives it.
        if (this.hostActivityRef != null && this.hostActivityRef.getCurrentMode() == EditorView2.EditorMode.Single) {
            this.absorbColorView.setVisibility(View.VISIBLE);
        }

        // Themed modes repaint the panel background with whiteColor and tint the icons, labels and
        // bars with iconTint and the theme seek bar colours; the centre alignment button gets the
        // selected tint.
        if (this.themeMode != EditorView2.BackgroundStyle.DEFAULT) {
            this.mainLayout.setBackgroundColor(this.whiteColor);
            this.cancelButton.setColorFilter(this.iconTint);
            this.confirmButton.setColorFilter(this.iconTint);
            this.keyboardButton.setColorFilter(this.iconTint);
            this.tintRadioIcon(this.fontRadio);
            this.tintRadioIcon(this.spacingRadio);
            this.tintRadioIcon(this.copyRadio);
            this.fontRadio.setBackgroundResource(R.drawable.editor_text_adjust_white_bg_selector);
            this.spacingRadio.setBackgroundResource(R.drawable.editor_text_adjust_white_bg_selector);
            this.colorRadio.setBackgroundResource(R.drawable.editor_text_adjust_white_bg_selector);
            this.colorDisableButton.setColorFilter(this.iconTint);
            this.offsetLabel.setTextColor(this.iconTint);
            this.shadowXValue.setTextColor(this.iconTint);
            this.shadowYValue.setTextColor(this.iconTint);
            this.styleProgressView(this.shadowXSeek);
            this.styleProgressView(this.shadowYSeek);
            this.seekTitle.setTextColor(this.iconTint);
            this.seekValue.setTextColor(this.iconTint);
            this.tintSeekBar(this.colorSeek);
            this.alignHorizontal.setColorFilter(this.iconTint);
            this.spacingText.setTextColor(this.iconTint);
            this.alignCenter.setColorFilter(this.iconTint);
            this.alignLeft.setColorFilter(this.iconTint);
            this.alignRight.setColorFilter(this.iconTint);
            this.tintSeekBar(this.spacingSeek);
            this.tintSeekBar(this.lineSpacingSeek);
            this.lineText.setTextColor(this.iconTint);
            this.spacingValue.setTextColor(this.iconTint);
            this.lineSpacingValue.setTextColor(this.iconTint);
            this.tintAlignButton(this.alignCenter, true);
        }

        (new TextEditorFragment.FontLoadTask()).execute(new String[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the host reference is dropped; editorListener stays, and onDetach, which runs after
        // onDestroy, still uses it to reach the text layer.
        this.hostActivityRef = null;
    }

    /**
     * Ends absorb mode on every element of the current text layer. currentItem must be non-null
     * whenever editorListener is set. A sample bitmap is recycled only when its element owns it
     * (cropping) and it is not already recycled. The reference is then nulled so the
     * recycled bitmap is not used again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (this.editorListener != null) {
            Layer layerBase = ((PhotoEditorActivity.TextEditCallback)this.editorListener).activity.currentItem.current;
            if (layerBase instanceof TextLayer) {
                TextLayer textLayer = (TextLayer)layerBase;
                // Runs whether or not absorbing is set, unlike resetAbsorbing, and leaves the
                // absorbing field and the absorb icon as they are.
                textLayer.setShowLayer(false);
                Iterator elements = textLayer.elements.iterator();

                while(elements.hasNext()) {
                    TextElement textElement = (TextElement)elements.next();
                    if (textElement != null) {
                        textElement.absorbShown = false;
                        textElement.absorbEnabled = false;
                        if (textElement.previewBitmap != null && !textElement.previewBitmap.isRecycled() && textElement.cropping) {
                            textElement.previewBitmap.recycle();
                            textElement.previewBitmap = null;
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onBackgroundSelected() {
        // EditorPanelListener hook; selecting a background ends any absorb session.
        this.resetAbsorbing();
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onDismiss() {
    }

    /**
     * Dispatches on the clicked view's id. The keyboard, font, colour, spacing, copy, orientation,
     * alignment and custom-colour branches each end absorb mode through resetAbsorbing; cancel,
     * confirm, the disable button and the absorb button itself do not.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Cancel hands this fragment to the host's showFragment, clears the activity's
        // text-editing flag and fragment reference, restores scrolling in Splicing mode, puts the
        // selected element into state 16 and animates the toolbar with the activity's
        // categoryShown value.
        if (i == R.id.editor_text_cancel) {
            if (this.hostActivityRef != null) {
                this.hostActivityRef.showFragment(this);
            }

            if (this.editorListener != null) {
                PhotoEditorActivity.TextEditCallback listener = (PhotoEditorActivity.TextEditCallback)this.editorListener;
                PhotoEditorActivity activity = listener.activity;
                activity.isTextEditing = false;
                activity.textEditFragment = null;
                // In Splicing mode the scroll view may scroll again, but a locked scroll view is
                // left as it is.
                if (activity.editMode == EditorView2.EditorMode.Splicing) {
                    EditorScrollView scrollView = activity.scrollView;
                    if (!scrollView.scrollLocked) {
                        scrollView.setCanScroll(true);
                    }
                }

                Layer layerBase = listener.activity.currentItem.current;
                if (layerBase instanceof TextLayer) {
                    TextElement element = ((TextLayer)layerBase).getSelected();
                    if (element != null) {
                        element.setState(16);
                    }
                }

                listener.activity.animateToolbar(listener.activity.categoryShown);
            }
        } else if (i == R.id.editor_text_confirm) {
            // Confirm runs the same steps as cancel; nothing further is written to the element
            // here, since every control has already applied its change live.
            if (this.hostActivityRef != null) {
                this.hostActivityRef.showFragment(this);
            }

            if (this.editorListener != null) {
                PhotoEditorActivity.TextEditCallback listener = (PhotoEditorActivity.TextEditCallback)this.editorListener;
                PhotoEditorActivity activity = listener.activity;
                activity.isTextEditing = false;
                activity.textEditFragment = null;
                if (activity.editMode == EditorView2.EditorMode.Splicing) {
                    EditorScrollView scrollView = activity.scrollView;
                    if (!scrollView.scrollLocked) {
                        scrollView.setCanScroll(true);
                    }
                }

                Layer layerBase = listener.activity.currentItem.current;
                if (layerBase instanceof TextLayer) {
                    TextElement element = ((TextLayer)layerBase).getSelected();
                    if (element != null) {
                        element.setState(16);
                    }
                }

                listener.activity.animateToolbar(listener.activity.categoryShown);
            }
        } else if (i == R.id.editor_text_keyboard) {
            // Marks the activity's isNewText flag, copies the selected element's text into the
            // shared edit field with the caret at its end, then focuses the field and shows the
            // soft keyboard. Without a text layer or selection the field keeps its old text but
            // still gets focus.
            if (this.editorListener != null) {
                PhotoEditorActivity.TextEditCallback listener = (PhotoEditorActivity.TextEditCallback)this.editorListener;
                listener.activity.isNewText = true;
                Layer layerBase = listener.activity.currentItem.current;
                if (layerBase instanceof TextLayer) {
                    TextLayer textLayer = (TextLayer)layerBase;
                    TextElement textElement = textLayer.getSelected();
                    if (textElement != null) {
                        String currentText = textElement.text.toString();
                        listener.activity.editText.setText(currentText);

                        // setSelection throws IndexOutOfBoundsException when the position lies
                        // beyond the field's text; the error is logged and the keyboard is still
                        // shown.
                        try {
                            listener.activity.editText.setSelection(currentText.length());
                        } catch (IndexOutOfBoundsException e) {
                            Log.e("PhotoEditorActivity", "onKeyBordClick e=" + e.getMessage());
                        }
                    }
                }

                listener.activity.editText.setFocusable(true);
                listener.activity.editText.setFocusableInTouchMode(true);
                listener.activity.editText.requestFocus();
                listener.activity.inputMethodManager.showSoftInput(listener.activity.editText, 0);
            }

            this.resetAbsorbing();
        } else if (i == R.id.editor_text_font) {
            // The three panel radios are checked by hand so exactly one of them stays checked; the
            // copy radio is not part of this set.
            this.fontRadio.setChecked(true);
            this.colorRadio.setChecked(false);
            this.spacingRadio.setChecked(false);
            this.showPanel(this.fontRecycler);
            this.resetAbsorbing();
        } else if (i == R.id.editor_text_color) {
            this.colorRadio.setChecked(true);
            this.spacingRadio.setChecked(false);
            this.fontRadio.setChecked(false);
            this.showPanel(this.colorLayout);
            // colorSeek is shared by all four colour tabs with different ranges, so its alpha
            // range and value are restored only when the text tab is active; other tabs keep what
            // onTabSelected set.
            if (this.selectedTab == 0) {
                this.colorSeek.setMax(255);
                this.colorSeek.setProgress(this.alpha);
            }

            this.resetAbsorbing();
        } else if (i == R.id.editor_text_spacing) {
            this.spacingRadio.setChecked(true);
            this.fontRadio.setChecked(false);
            this.colorRadio.setChecked(false);
            this.showPanel(this.adjustLayout);
            // Resynchronises the size bar with lineSpacing before the adjust panel shows.
            this.transparencySeek.setProgress(this.lineSpacing);
            this.resetAbsorbing();
        } else if (i == R.id.editor_text_copy) {
            // Passes the selected element's text and a style built from the fields to
            // addTextSticker, using the same mapping as buildState: boxWidth becomes lineSpacing,
            // boxHeight becomes letterSpacing, and the text-size offset is lineSpacing minus
            // baseSpacing, so a size bar at 62 gives +12. Without a callback, a text layer or a
            // selected element nothing is added.
            if (this.editorListener != null) {
                TextStyle2 style = new TextStyle2();
                style.fontName = this.fontName;
                style.shadowDx = (float)this.shadowX;
                style.shadowDy = (float)this.shadowY;
                style.textAlpha = this.alpha;
                style.strokeWidth = (float)this.strokeWidth;
                style.backgroundAlpha = this.bgAlpha;
                style.shadowRadius = (float)this.shadowRadius;
                style.textColor = this.textColor;
                style.strokeColor = this.strokeColor;
                style.backgroundColor = this.bgColor;
                style.shadowColor = this.shadowColor;
                style.orientation = this.alignMode;
                style.alignment = this.alignment;
                style.lineSpacing = (float)this.boxWidth;
                style.letterSpacing = (float)this.boxHeight;
                style.textSizeOffset = (float)(this.lineSpacing - this.baseSpacing);
                style.backgroundIndex = this.backgroundIndex;
                PhotoEditorActivity.TextEditCallback listener = (PhotoEditorActivity.TextEditCallback)this.editorListener;
                Layer layerBase = listener.activity.currentItem.current;
                if (layerBase instanceof TextLayer) {
                    TextElement element = ((TextLayer)layerBase).getSelected();
                    if (element != null) {
                        // The source element gets state 16 and a refresh before its text builder
                        // is handed over together with the style.
                        element.setState(16);
                        SpannableStringBuilder textSb = element.text;
                        element.refresh();
                        listener.activity.addTextSticker(textSb, style);
                    }
                }
            }

            this.resetAbsorbing();
        } else if (i == R.id.editor_text_align_horizontal) {
            // Orientation codes sent to setTextOrientation: 1 here for horizontal, 2 in the next
            // branch for vertical; the two buttons' selected states are swapped to match.
            this.alignMode = 1;
            if (this.editorListener != null) {
                ((PhotoEditorActivity.TextEditCallback)this.editorListener).setTextOrientation(this.alignMode);
            }

            this.alignVertical.setSelected(false);
            this.alignHorizontal.setSelected(true);
            this.resetAbsorbing();
        } else if (i == R.id.editor_text_align_vertical) {
            this.alignMode = 2;
            if (this.editorListener != null) {
                ((PhotoEditorActivity.TextEditCallback)this.editorListener).setTextOrientation(this.alignMode);
            }

            this.alignVertical.setSelected(true);
            this.alignHorizontal.setSelected(false);
            this.resetAbsorbing();
        } else if (i == R.id.editor_text_align_left) {
            // ALIGN_NORMAL, ALIGN_CENTER and ALIGN_OPPOSITE back the left, centre and right
            // buttons; for left-to-right text they place lines at the left, middle and right.
            // tintAlignButton only has a visible effect in themed modes, while selectAlignButton
            // moves the selected state in every mode.
            this.alignment = Layout.Alignment.ALIGN_NORMAL;
            if (this.editorListener != null) {
                ((PhotoEditorActivity.TextEditCallback)this.editorListener).setTextAlignment(this.alignment);
            }

            this.tintAlignButton(this.alignLeft, true);
            this.tintAlignButton(this.alignRight, false);
            this.tintAlignButton(this.alignCenter, false);
            this.selectAlignButton(this.alignLeft);
            this.resetAbsorbing();
        } else if (i == R.id.editor_text_align_center) {
            this.alignment = Layout.Alignment.ALIGN_CENTER;
            if (this.editorListener != null) {
                ((PhotoEditorActivity.TextEditCallback)this.editorListener).setTextAlignment(this.alignment);
            }

            this.tintAlignButton(this.alignLeft, false);
            this.tintAlignButton(this.alignRight, false);
            this.tintAlignButton(this.alignCenter, true);
            this.selectAlignButton(this.alignCenter);
            this.resetAbsorbing();
        } else if (i == R.id.editor_text_align_right) {
            this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
            if (this.editorListener != null) {
                ((PhotoEditorActivity.TextEditCallback)this.editorListener).setTextAlignment(this.alignment);
            }

            this.tintAlignButton(this.alignLeft, false);
            this.tintAlignButton(this.alignRight, true);
            this.tintAlignButton(this.alignCenter, false);
            this.selectAlignButton(this.alignRight);
            this.resetAbsorbing();
        } else if (i == R.id.iv_text_keyboard_ok) {
            this.operateTab.setVisibility(View.VISIBLE);
            this.colorLayout.setVisibility(View.VISIBLE);
            this.colorRadio.setChecked(true);
            this.resetAbsorbing();
        } else if (i == R.id.editor_text_color_disable) {
            // Resets the current tab's effect: on the text tab it only refreshes the label and
            // leaves alpha unchanged; on stroke it sets width 0; on shadow it zeroes radius and
            // offsets; on background it clears the background index.
            switch (this.selectedTab) {
                case 0:
                    this.seekValue.setText("" + this.alpha);
                    break;
                case 1:
                    this.strokeWidth = 0;
                    this.colorSeek.setProgress(0);
                    this.seekValue.setText("" + this.strokeWidth);
                    if (this.editorListener != null) {
                        ((PhotoEditorActivity.TextEditCallback)this.editorListener).setStrokeWidth(this.strokeWidth);
                    }
                    break;
                case 2:
                    this.shadowRadius = 0;
                    this.shadowX = 0;
                    this.shadowY = 0;
                    this.colorSeek.setProgress(0);
                    this.seekValue.setText("" + this.shadowRadius);
                    this.shadowXSeek.setProgress(this.shadowX);
                    this.shadowYSeek.setProgress(this.shadowY);
                    this.shadowYValue.setText("" + this.shadowX);
                    this.shadowXValue.setText("" + this.shadowY);
                    if (this.editorListener != null) {
                        Layer layerBase = ((PhotoEditorActivity.TextEditCallback)this.editorListener).activity.currentItem.current;
                        if (layerBase instanceof TextLayer) {
                            TextElement element = ((TextLayer)layerBase).getSelected();
                            if (element != null) {
                                // With the offsets and radius just zeroed, dx and dy come out 0
                                // and element.shadowRadius 1.0, while the paint gets radius 0; a
                                // Paint shadow layer with radius 0 is removed, so the drawn shadow
                                // disappears. The style's offsets and radius are stored as 0 as
                                // well.
                                float dx = element.shadowDx = this.shadowX * 2;
                                float dy = element.shadowDy = this.shadowY * 2;
                                float radius = this.shadowRadius;
                                element.shadowRadius = 1.0F + radius;
                                TextStyle2 style = element.textStyle;
                                style.shadowDx = 0.0F;
                                style.shadowDy = 0.0F;
                                style.shadowRadius = radius;
                                element.textPaint.setShadowLayer(radius, dx, dy, element.shadowColor);
                                element.refresh();
                            }
                        }
                    }
                    break;
                case 3:
                    // Background index 0 means none; the adapter gets -1 so no option stays
                    // highlighted.
                    this.backgroundIndex = 0;
                    this.bgAdapter.setSelectedIndex(-1);
                    if (this.editorListener != null) {
                        ((PhotoEditorActivity.TextEditCallback)this.editorListener).setTextBackgroundIndex(this.backgroundIndex);
                    }
            }
        } else if (i == R.id.editor_text_custom_color || i == R.id.editor_text_custom_color_select_border) {
            FragmentActivity activity = this.getActivity();
            // The picker opens at the last choice stored for the current tab, or at null when none
            // has been picked there yet.
            Vec3 currentChoice = null;
            switch (this.selectedTab) {
                case 0:
                    currentChoice = this.fontChoice;
                    break;
                case 1:
                    currentChoice = this.strokeChoice;
                    break;
                case 2:
                    currentChoice = this.shadowChoice;
                    break;
                case 3:
                    currentChoice = this.bgChoice;
            }

            ColorPickerPopup colorPicker = new ColorPickerPopup(activity, currentChoice, this.themeMode);
            // The listener reads selectedTab when a colour is picked, not when the popup opened,
            // so the colour goes to whichever tab is active at that moment.
            colorPicker.listener = new ColorPickerPopup.ColorListener() {
                @Override
                public void onDismiss() {
                }

                @Override
                public void onColorPicked(int color, Vec3 vec3) {
                    // A picked colour is stored with its Vec3, marks the tab as picked and not
                    // absorbed, and is pushed through the matching callback setter; without a
                    // callback nothing is stored.
                    switch (TextEditorFragment.this.selectedTab) {
                        case 0:
                            if (TextEditorFragment.this.editorListener != null) {
                                TextEditorFragment.this.textColorPicked = true;
                                TextEditorFragment.this.textColorAbsorbed = false;
                                TextEditorFragment.this.fontChoice = vec3;
                                TextEditorFragment.this.textColor = color;
                                ((PhotoEditorActivity.TextEditCallback)TextEditorFragment.this.editorListener).setTextColor(TextEditorFragment.this.textColor);
                            }
                            break;
                        case 1:
                            if (TextEditorFragment.this.editorListener != null) {
                                TextEditorFragment.this.strokeColorPicked = true;
                                TextEditorFragment.this.strokeColorAbsorbed = false;
                                TextEditorFragment.this.strokeChoice = vec3;
                                TextEditorFragment.this.strokeColor = color;
                                ((PhotoEditorActivity.TextEditCallback)TextEditorFragment.this.editorListener).setStrokeColor(TextEditorFragment.this.strokeColor);
                            }
                            break;
                        case 2:
                            if (TextEditorFragment.this.editorListener != null) {
                                TextEditorFragment.this.shadowColorPicked = true;
                                TextEditorFragment.this.shadowColorAbsorbed = false;
                                TextEditorFragment.this.shadowChoice = vec3;
                                TextEditorFragment.this.shadowColor = color;
                                ((PhotoEditorActivity.TextEditCallback)TextEditorFragment.this.editorListener).setShadowColor(TextEditorFragment.this.shadowColor);
                            }
                            break;
                        case 3:
                            if (TextEditorFragment.this.editorListener != null) {
                                TextEditorFragment.this.bgColorPicked = true;
                                TextEditorFragment.this.bgColorAbsorbed = false;
                                TextEditorFragment.this.bgChoice = vec3;
                                TextEditorFragment.this.bgColor = color;
                                ((PhotoEditorActivity.TextEditCallback)TextEditorFragment.this.editorListener).setTextBackgroundColor(TextEditorFragment.this.bgColor);
                            }
                    }

                    // The palette highlight is cleared because the picked colour need not be one
                    // of the palette entries.
                    TextEditorFragment.this.colorAdapter.setSelected(-1);
                }
            };
            colorPicker.show();
            // Absorb mode ends as soon as the popup is shown, not when a colour is chosen.
            this.resetAbsorbing();
        } else if (i == R.id.editor_text_absorb_color && this.editorListener != null) {
            // Requires a callback. Pushes the tab's stored absorb colour, flags the tab as
            // absorbed rather than picked, swaps the button to its finish icon, and enables
            // absorbing on the selected element with absorbTarget set to the tab index, for
            // example 2 while the shadow tab is active.
            this.absorbing = true;
            switch (this.selectedTab) {
                case 0:
                    this.textColorPicked = false;
                    this.textColorAbsorbed = true;
                    ((PhotoEditorActivity.TextEditCallback)this.editorListener).setTextColor(this.textAbsorbColor);
                    break;
                case 1:
                    this.strokeColorPicked = false;
                    this.strokeColorAbsorbed = true;
                    ((PhotoEditorActivity.TextEditCallback)this.editorListener).setStrokeColor(this.strokeAbsorbColor);
                    break;
                case 2:
                    this.shadowColorPicked = false;
                    this.shadowColorAbsorbed = true;
                    ((PhotoEditorActivity.TextEditCallback)this.editorListener).setShadowColor(this.shadowAbsorbColor);
                    break;
                case 3:
                    this.bgColorPicked = false;
                    this.bgColorAbsorbed = true;
                    ((PhotoEditorActivity.TextEditCallback)this.editorListener).setTextBackgroundColor(this.bgAbsorbColor);
            }

            this.colorAdapter.setSelected(-1);
            this.absorbColorView.setImageResource(R.drawable.pe_ic_color_absorption_finish);
            PhotoEditorActivity.TextEditCallback listener = (PhotoEditorActivity.TextEditCallback)this.editorListener;
            int curTab = this.selectedTab;
            Layer layerBase = listener.activity.currentItem.current;
            if (layerBase instanceof TextLayer) {
                TextLayer textLayer = (TextLayer)layerBase;
                // Showing the layer and enabling the element are undone together by resetAbsorbing
                // and by onDetach.
                textLayer.setShowLayer(true);
                TextElement textElement = textLayer.getSelected();
                if (textElement != null) {
                    textElement.absorbEnabled = true;
                    textElement.absorbTarget = curTab;
                }
            }
        }

    }

    /**
     * Handles every SeekBar, matched by identity. Each branch requires fromUser, so the
     * setProgress calls in onTabSelected, applyState and the click handlers only move bars and
     * never push values back to the element.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Letter spacing: the bar value is kept raw in boxHeight and the style and scaled for
        // drawing, so 100 becomes 0.2 em on both the text and stroke paints and 100 / 350, about
        // 0.286, for columnSpacing. Setting the stroke paint too keeps the outline on the same
        // glyph positions as the fill; refreshLayout is called before refresh.
        if (seekBar == this.spacingSeek && fromUser) {
            this.boxHeight = progress;
            if (this.editorListener != null) {
                float spacing = (float)progress;
                Layer layerBase = ((PhotoEditorActivity.TextEditCallback)this.editorListener).activity.currentItem.current;
                if (layerBase instanceof TextLayer) {
                    TextElement element = ((TextLayer)layerBase).getSelected();
                    if (element != null) {
                        element.textStyle.letterSpacing = spacing;
                        float letterSpacing = element.letterSpacing = spacing / 500.0F;
                        element.columnSpacing = spacing / 350.0F;
                        element.textPaint.setLetterSpacing(letterSpacing);
                        element.strokePaint.setLetterSpacing(element.letterSpacing);
                        element.refreshLayout();
                        element.refresh();
                    }
                }
            }

            this.spacingValue.setText("" + progress);
        } else if (seekBar == this.lineSpacingSeek && fromUser) {
            // Line spacing is applied unscaled: a bar value of 30 is stored as 30 in boxWidth, the
            // style and the element.
            this.boxWidth = progress;
            if (this.editorListener != null) {
                float spacing = (float)progress;
                Layer layerBase = ((PhotoEditorActivity.TextEditCallback)this.editorListener).activity.currentItem.current;
                if (layerBase instanceof TextLayer) {
                    TextElement element = ((TextLayer)layerBase).getSelected();
                    if (element != null) {
                        element.textStyle.lineSpacing = spacing;
                        element.lineSpacing = spacing;
                        element.refreshLayout();
                        element.refresh();
                    }
                }
            }

            this.lineSpacingValue.setText("" + progress);
        } else if (seekBar == this.transparencySeek && fromUser) {
            // The field and element change only with a callback, but the label always shows the
            // offset. With baseSpacing 50, a bar at 60 gives offset 10, and an element whose
            // baseTextSize is 40 gets textSize 50 on both paints; the style keeps only the offset.
            if (this.editorListener != null) {
                this.lineSpacing = progress;
                // the bar is centred on baseSpacing; the difference is added to the base text size
                int sizeOffset = progress - this.baseSpacing;
                Layer layerBase = ((PhotoEditorActivity.TextEditCallback)this.editorListener).activity.currentItem.current;
                if (layerBase instanceof TextLayer) {
                    TextElement element = ((TextLayer)layerBase).getSelected();
                    if (element != null) {
                        float offset = (float)sizeOffset;
                        float textSize = element.textSize = element.baseTextSize + offset;
                        element.textStyle.textSizeOffset = offset;
                        element.textPaint.setTextSize(textSize);
                        element.strokePaint.setTextSize(element.textSize);
                        element.refreshLayout();
                        element.refresh();
                    }
                }
            }

            this.transparencyValue.setText("" + (progress - this.baseSpacing));
        } else if (seekBar == this.colorSeek && fromUser) {
            // colorSeek means something different on each tab; selectedTab decides whether the
            // value becomes text alpha, stroke width, shadow blur or background alpha.
            switch (this.selectedTab) {
                case 0:
                    if (this.editorListener != null) {
                        // Text alpha 0..255 is written to the element, its style and the text
                        // paint alike.
                        this.alpha = progress;
                        Layer layerBase = ((PhotoEditorActivity.TextEditCallback)this.editorListener).activity.currentItem.current;
                        if (layerBase instanceof TextLayer) {
                            TextElement element = ((TextLayer)layerBase).getSelected();
                            if (element != null) {
                                TextStyle2 style = element.textStyle;
                                element.textAlpha = progress;
                                style.textAlpha = progress;
                                element.textPaint.setAlpha(progress);
                                element.refresh();
                            }
                        }
                    }

                    this.seekValue.setText("" + this.alpha);
                    break;
                case 1:
                    if (this.editorListener != null) {
                        // Stroke width goes through the callback rather than directly to the
                        // element.
                        this.strokeWidth = progress;
                        ((PhotoEditorActivity.TextEditCallback)this.editorListener).setStrokeWidth(progress);
                    }

                    this.seekValue.setText("" + this.strokeWidth);
                    break;
                case 2:
                    if (this.editorListener != null) {
                        this.shadowRadius = progress;
                        Layer layerBase = ((PhotoEditorActivity.TextEditCallback)this.editorListener).activity.currentItem.current;
                        if (layerBase instanceof TextLayer) {
                            TextElement element = ((TextLayer)layerBase).getSelected();
                            if (element != null) {
                                // The paint's blur is one more than the bar value, so a bar at 4
                                // gives blur 5 with the element's current offsets and colour, and
                                // a bar at 0 still leaves blur 1; hasShadow is set on any change.
                                float radius = (float)progress;
                                element.textStyle.shadowRadius = radius;
                                element.hasShadow = true;
                                float blur = element.shadowRadius = radius + 1.0F;
                                element.textPaint.setShadowLayer(blur, element.shadowDx, element.shadowDy, element.shadowColor);
                                element.refresh();
                            }
                        }
                    }

                    this.seekValue.setText("" + this.shadowRadius);
                    break;
                case 3:
                    if (this.editorListener != null) {
                        this.bgAlpha = progress;
                        Layer layerBase = ((PhotoEditorActivity.TextEditCallback)this.editorListener).activity.currentItem.current;
                        if (layerBase instanceof TextLayer) {
                            TextElement element = ((TextLayer)layerBase).getSelected();
                            if (element != null) {
                                element.textStyle.backgroundAlpha = progress;
                                // The style always records the alpha, but the element's background
                                // is switched on and repainted only when the text is non-empty.
                                if (element.text.length() > 0) {
                                    element.hasBackground = true;
                                    element.backgroundAlpha = progress;
                                    element.backgroundPaint.setAlpha(progress);
                                    element.refresh();
                                }
                            }
                        }
                    }

                    this.seekValue.setText("" + this.bgAlpha);
            }
        } else if (seekBar == this.shadowXBar && fromUser) {
            // The X and Y shadow SeekBars send their raw 0..20 value through the callback and
            // label it relative to the middle: progress 13 shows 3, progress 4 shows -6. Unlike
            // the TextProgressView shadow controls, they do not update shadowX or shadowY.
            if (this.editorListener != null) {
                ((PhotoEditorActivity.TextEditCallback)this.editorListener).setShadowX(progress);
            }

            this.shadowXValue.setText("" + (progress - 10));
        } else if (seekBar == this.shadowYBar && fromUser) {
            if (this.editorListener != null) {
                ((PhotoEditorActivity.TextEditCallback)this.editorListener).setShadowY(progress);
            }

            this.shadowYValue.setText("" + (progress - 10));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touching any seek bar ends absorb mode.
        this.resetAbsorbing();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Finds the ColorTab whose view is the tab's custom view, makes its index selectedTab, and
     * reconfigures the shared controls for that colour: palette highlight, absorb circle,
     * colorSeek range and value, seek title, and which of the shadow, offset, disable and
     * background views show. The dot is then shown only under the selected tab. Absorb mode ends
     * even when no ColorTab matched, while a tab without a custom view is ignored entirely.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        if (view != null) {
            ImageView iv = (ImageView)view.findViewById(R.id.editor_text_tab_img);
            // In themed modes the active icon takes the theme colour; onTabUnselected puts
            // iconTint back.
            if (iv != null && this.themeMode != EditorView2.BackgroundStyle.DEFAULT) {
                iv.setColorFilter(this.getResources().getColor(R.color.editor_theme_color));
            }

            Iterator selected = this.colorTabs.iterator();

            while(true) {
                while(selected.hasNext()) {
                    ColorTab selectedTabItem = (ColorTab)selected.next();
                    if (view == selectedTabItem.tabView) {
                        int index = selectedTabItem.index;
                        this.selectedTab = index;
                        switch (this.selectedTab) {
                            case 0:
                                // A colour of 0 skips the palette lookup, leaving the previous
                                // highlight in place.
                                if (this.textColor != 0) {
                                    this.colorAdapter.selectMatchingColor(this.textColor);
                                }

                                this.colorSeek.setMax(255);
                                this.absorbColorView.setCircleBackgroundColor(this.textAbsorbColor);
                                this.colorSeek.setProgress(this.alpha);
                                this.seekValue.setText("" + this.alpha);
                                this.seekTitle.setText(R.string.font_alpha);
                                this.shadowLayout.setVisibility(View.GONE);
                                this.offsetLabel.setVisibility(View.GONE);
                                this.colorDisableButton.setVisibility(View.GONE);
                                this.bgRecycler.setVisibility(View.GONE);
                                // A picked or absorbed colour is not a palette entry, so the
                                // highlight just set is cleared again.
                                if (!this.textColorPicked && !this.textColorAbsorbed) {
                                    break;
                                }

                                this.colorAdapter.setSelected(-1);
                                break;
                            case 1:
                                // A stroke colour of -1 selects palette position 0 directly; any
                                // other non-zero colour is looked up.
                                if (this.strokeColor != 0) {
                                    if (this.strokeColor == -1) {
                                        this.colorAdapter.setSelected(0);
                                    } else {
                                        this.colorAdapter.selectMatchingColor(this.strokeColor);
                                    }
                                }

                                this.absorbColorView.setCircleBackgroundColor(this.strokeAbsorbColor);
                                // Stroke width and shadow radius both cap colorSeek at
                                // maxStrokeWidth, 25 by default, while text and background alpha
                                // use 255.
                                this.colorSeek.setMax(this.maxStrokeWidth);
                                this.colorSeek.setProgress(this.strokeWidth);
                                this.seekValue.setText("" + this.strokeWidth);
                                this.seekTitle.setText(R.string.width);
                                this.shadowLayout.setVisibility(View.GONE);
                                this.offsetLabel.setVisibility(View.GONE);
                                this.bgRecycler.setVisibility(View.GONE);
                                this.colorDisableButton.setVisibility(View.VISIBLE);
                                if (!this.strokeColorPicked && !this.strokeColorAbsorbed) {
                                    break;
                                }

                                this.colorAdapter.setSelected(-1);
                                break;
                            case 2:
                                if (this.shadowColor != 0) {
                                    this.colorAdapter.selectMatchingColor(this.shadowColor);
                                }

                                this.absorbColorView.setCircleBackgroundColor(this.shadowAbsorbColor);
                                this.seekTitle.setText(R.string.editor_text_shadow_seek_title);
                                this.colorSeek.setMax(this.maxStrokeWidth);
                                this.colorSeek.setProgress(this.shadowRadius);
                                this.seekValue.setText("" + this.shadowRadius);
                                this.shadowLayout.setVisibility(View.VISIBLE);
                                this.offsetLabel.setVisibility(View.VISIBLE);
                                this.colorDisableButton.setVisibility(View.VISIBLE);
                                this.bgRecycler.setVisibility(View.GONE);
                                if (!this.shadowColorPicked && !this.shadowColorAbsorbed) {
                                    break;
                                }

                                this.colorAdapter.setSelected(-1);
                                break;
                            case 3:
                                this.absorbColorView.setCircleBackgroundColor(this.bgAbsorbColor);
                                // The background tab looks up bgColor with no zero check and is
                                // the only tab that shows the background option strip.
                                this.colorAdapter.selectMatchingColor(this.bgColor);
                                this.colorSeek.setMax(255);
                                this.colorSeek.setProgress(this.bgAlpha);
                                this.seekValue.setText("" + this.bgAlpha);
                                this.seekTitle.setText(R.string.font_alpha);
                                this.shadowLayout.setVisibility(View.GONE);
                                this.offsetLabel.setVisibility(View.GONE);
                                this.colorDisableButton.setVisibility(View.VISIBLE);
                                this.bgRecycler.setVisibility(View.VISIBLE);
                                if (this.bgColorPicked || this.bgColorAbsorbed) {
                                    this.colorAdapter.setSelected(-1);
                                }
                        }

                        // Each ColorTab's dot is visible only for the selected index; the others
                        // become INVISIBLE, which keeps their space in the tab strip.
                        int selectedIndex = selectedTabItem.index;
                        Iterator it = this.colorTabs.iterator();

                        while(it.hasNext()) {
                            ColorTab ct = (ColorTab)it.next();
                            if (ct.index == selectedIndex) {
                                ct.pointView.setVisibility(View.VISIBLE);
                            } else {
                                ct.pointView.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    }
                }

                this.resetAbsorbing();
                return;
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        // Only themed modes tint the icons, so only they need the icon tint restored.
        if (view != null && this.themeMode != EditorView2.BackgroundStyle.DEFAULT) {
            ImageView iv = (ImageView)view.findViewById(R.id.editor_text_tab_img);
            if (iv != null) {
                iv.setColorFilter(this.iconTint);
            }

        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Palette tap for the active tab: the colour is stored and pushed, and the tab's picked and
     * absorbed flags are cleared because the colour now comes from the palette. Without a callback
     * nothing is stored; absorb mode ends either way.
     */
    @Override
    public void onColorPreviewed(int color, int position) {
        switch (this.selectedTab) {
            case 0:
                if (this.editorListener != null) {
                    this.textColorPicked = false;
                    this.textColorAbsorbed = false;
                    this.textColor = color;
                    ((PhotoEditorActivity.TextEditCallback)this.editorListener).setTextColor(this.textColor);
                }
                break;
            case 1:
                if (this.editorListener != null) {
                    this.strokeColorPicked = false;
                    this.strokeColorAbsorbed = false;
                    this.strokeColor = color;
                    ((PhotoEditorActivity.TextEditCallback)this.editorListener).setStrokeColor(this.strokeColor);
                }
                break;
            case 2:
                if (this.editorListener != null) {
                    this.shadowColorPicked = false;
                    this.shadowColorAbsorbed = false;
                    this.shadowColor = color;
                    ((PhotoEditorActivity.TextEditCallback)this.editorListener).setShadowColor(this.shadowColor);
                }
                break;
            case 3:
                if (this.editorListener != null) {
                    this.bgColorPicked = false;
                    this.bgColorAbsorbed = false;
                    this.bgColor = color;
                    ((PhotoEditorActivity.TextEditCallback)this.editorListener).setTextBackgroundColor(this.bgColor);
                }
        }

        this.resetAbsorbing();
    }

    @Override
    public void onColorConfirmed(int color, int position, String type) {
    }

    /**
     * Moves the selected state from the recorded button to the given one; the same button is left
     * alone. When no button has been recorded yet, nothing changes, so selectedAlignButton must be
     * set first, as onViewCreated does.
     */
    public void selectAlignButton(AppCompatImageButton button) {
        View current = this.selectedAlignButton;
        if (current == button) {
            return;
        }
        if (current != null) {
            current.setSelected(false);
            button.setSelected(true);
            this.selectedAlignButton = button;
        }
    }

    /**
     * Shows the registered panel whose id matches and hides every other with GONE, so hidden
     * panels take no space. Matching is by id, so the panels need distinct ids; a null argument
     * changes nothing, and a view not in the list hides them all.
     */
    public void showPanel(View panel) {
        if (panel != null) {
            Iterator panels = this.panels.iterator();

            while(panels.hasNext()) {
                View temp = (View)panels.next();
                if (temp.getId() == panel.getId()) {
                    temp.setVisibility(View.VISIBLE);
                } else {
                    temp.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Snapshots the fields into a new TextStyle2, the inverse of applyState: boxWidth goes to
     * lineSpacing, boxHeight to letterSpacing, and the size bar is stored as an offset, so
     * lineSpacing 50 with baseSpacing 50 saves 0. shadowDx and shadowDy carry shadowX and shadowY
     * as set by the TextProgressView controls.
     */
    @NonNull
    public TextStyle2 buildState() {
        TextStyle2 save = new TextStyle2();
        save.fontName = this.fontName;
        save.shadowDx = (float)this.shadowX;
        save.shadowDy = (float)this.shadowY;
        save.textAlpha = this.alpha;
        save.strokeWidth = (float)this.strokeWidth;
        save.backgroundAlpha = this.bgAlpha;
        save.shadowRadius = (float)this.shadowRadius;
        save.textColor = this.textColor;
        save.strokeColor = this.strokeColor;
        save.backgroundColor = this.bgColor;
        save.shadowColor = this.shadowColor;
        save.orientation = this.alignMode;
        save.alignment = this.alignment;
        save.lineSpacing = (float)this.boxWidth;
        save.letterSpacing = (float)this.boxHeight;
        save.textSizeOffset = (float)(this.lineSpacing - this.baseSpacing);
        save.backgroundIndex = this.backgroundIndex;
        return save;
    }

    /**
     * Ends absorb mode if it is active and does nothing otherwise, so handlers can call it freely.
     * It hides the host's text layer, clears absorbShown and absorbEnabled on every element and
     * restores the absorb icon; unlike onDetach it recycles no bitmaps. Without a callback only
     * the flag and the icon are reset.
     */
    public void resetAbsorbing() {
        if (this.absorbing) {
            this.absorbing = false;
            if (this.editorListener != null) {
                Layer layerBase = ((PhotoEditorActivity.TextEditCallback)this.editorListener).activity.currentItem.current;
                if (layerBase instanceof TextLayer) {
                    TextLayer textLayer = (TextLayer)layerBase;
                    textLayer.setShowLayer(false);
                    Iterator elements = textLayer.elements.iterator();

                    while(elements.hasNext()) {
                        TextElement textElement = (TextElement)elements.next();
                        if (textElement != null) {
                            textElement.absorbShown = false;
                            textElement.absorbEnabled = false;
                        }
                    }
                }
            }

            this.absorbColorView.setImageResource(R.drawable.pe_ic_color_absorption);
        }
    }

    /**
     * Theme colour for progress and thumb, iconTint for the track; applied to the shadow controls
     * in themed modes.
     */
    public void styleProgressView(TextProgressView view) {
        view.setProgressColor(this.getResources().getColor(R.color.editor_theme_color));
        view.setBgColor(this.iconTint);
        view.setThumbColor(this.getResources().getColor(R.color.editor_theme_color));
    }

    /**
     * Tints the thumb and progress drawables through SRC_ATOP with the theme's seek bar colours; a
     * missing drawable is skipped.
     */
    public void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(this.thumbTint, Mode.SRC_ATOP);
        }

        Drawable progress = seekBar.getProgressDrawable();
        if (progress != null) {
            progress.setColorFilter(this.progressTint, Mode.SRC_ATOP);
        }

    }

    /**
     * In DEFAULT mode it does nothing, so the buttons keep their own drawables; otherwise the
     * selected button gets the selection colour and the others iconTint.
     */
    public void tintAlignButton(AppCompatImageButton button, boolean isSelected) {
        if (this.themeMode != EditorView2.BackgroundStyle.DEFAULT) {
            if (isSelected) {
                button.setColorFilter(this.getResources().getColor(R.color.editor_text_top_icon_select_color), Mode.SRC_ATOP);
            } else {
                button.setColorFilter(this.iconTint, Mode.SRC_ATOP);
            }

        }
    }

    /**
     * getCompoundDrawables returns left, top, right and bottom, so index 1 tints the icon drawn
     * above the radio's label; a radio without a top drawable is left unchanged.
     */
    public void tintRadioIcon(AppCompatRadioButton radioButton) {
        Drawable drawable = radioButton.getCompoundDrawables()[1];
        if (drawable != null) {
            drawable.setColorFilter(this.iconTint, Mode.SRC_ATOP);
        }

    }

    /**
     * Loads a TextStyle2 into the fields and moves the controls to match; SeekBar changes made
     * here fail the fromUser check, so they push nothing to the element. Floats are truncated to
     * int: a textSizeOffset of 12.7 becomes 12 and, with baseSpacing 50, puts the size bar at 62.
     * It needs the views from onViewCreated, and only the active colour tab's seek value and
     * palette highlight are refreshed; the others update when their tab is selected.
     */
    public void applyState(@NonNull TextStyle2 state) {
        this.fontName = state.fontName;
        this.shadowX = (int)state.shadowDx;
        this.shadowY = (int)state.shadowDy;
        this.alpha = state.textAlpha;
        this.strokeWidth = (int)state.strokeWidth;
        this.bgAlpha = state.backgroundAlpha;
        this.shadowRadius = (int)state.shadowRadius;
        this.textColor = state.textColor;
        this.strokeColor = state.strokeColor;
        this.bgColor = state.backgroundColor;
        this.shadowColor = state.shadowColor;
        this.alignMode = state.orientation;
        this.alignment = state.alignment;
        this.boxWidth = (int)state.lineSpacing;
        this.boxHeight = (int)state.letterSpacing;
        this.lineSpacing = (int)state.textSizeOffset + this.baseSpacing;
        this.backgroundIndex = state.backgroundIndex;
        // Stored indices are one above adapter positions, so index 0 selects adapter position -1,
        // which is none.
        this.bgAdapter.setSelectedIndex(this.backgroundIndex - 1);
        this.shadowXSeek.setProgress(this.shadowX);
        this.shadowYSeek.setProgress(this.shadowY);
        this.shadowXValue.setText("" + this.shadowX);
        this.shadowYValue.setText("" + this.shadowY);
        this.spacingValue.setText("" + this.boxHeight);
        this.lineSpacingValue.setText("" + this.boxWidth);
        this.transparencyValue.setText("" + this.alpha);
        if (this.selectedTab == 0) {
            this.colorSeek.setProgress(this.alpha);
            this.colorAdapter.selectMatchingColor(this.textColor);
            this.seekValue.setText("" + this.alpha);
        } else if (this.selectedTab == 1) {
            this.colorSeek.setProgress(this.strokeWidth);
            this.colorAdapter.selectMatchingColor(this.strokeColor);
            this.seekValue.setText("" + this.strokeWidth);
        } else if (this.selectedTab == 3) {
            this.colorSeek.setProgress(this.bgAlpha);
            this.colorAdapter.selectMatchingColor(this.bgColor);
            this.seekValue.setText("" + this.bgAlpha);
        } else if (this.selectedTab == 2) {
            this.colorSeek.setProgress(this.shadowRadius);
            this.colorAdapter.selectMatchingColor(this.shadowColor);
            this.seekValue.setText("" + this.shadowRadius);
        }

        // Any alignment other than ALIGN_NORMAL and ALIGN_CENTER selects the right button.
        if (this.alignment == Layout.Alignment.ALIGN_NORMAL) {
            this.selectAlignButton(this.alignLeft);
            this.selectedAlignButton = this.alignLeft;
        } else if (this.alignment == Layout.Alignment.ALIGN_CENTER) {
            this.selectAlignButton(this.alignCenter);
            this.selectedAlignButton = this.alignCenter;
        } else {
            this.selectAlignButton(this.alignRight);
            this.selectedAlignButton = this.alignRight;
        }

        this.spacingSeek.setProgress(this.boxHeight);
        this.lineSpacingSeek.setProgress(this.boxWidth);
        this.transparencySeek.setProgress(this.lineSpacing);
        this.transparencyValue.setText("" + (this.lineSpacing - this.baseSpacing));
        // Orientation code 1 is horizontal; any other value is shown as vertical.
        if (this.alignMode == 1) {
            this.alignVertical.setSelected(false);
            this.alignHorizontal.setSelected(true);
        } else {
            this.alignVertical.setSelected(true);
            this.alignHorizontal.setSelected(false);
        }

    }

    /**
     * The shadow TextProgressViews run -10..10, and the value is stored, sent and shown unchanged.
     */
    @Override
    public void onProgressChanged(TextProgressView view, int progress) {
        // The field is updated before the push so buildState and the copy button see the new
        // offset; dragging X to -3 stores and sends -3 and shows -3.
        if (view == this.shadowXSeek) {
            this.shadowX = progress;
            if (this.editorListener != null) {
                ((PhotoEditorActivity.TextEditCallback)this.editorListener).setShadowX(progress);
            }

            this.shadowXValue.setText("" + progress);
        } else if (view == this.shadowYSeek) {
            this.shadowY = progress;
            if (this.editorListener != null) {
                ((PhotoEditorActivity.TextEditCallback)this.editorListener).setShadowY(progress);
            }

            this.shadowYValue.setText("" + progress);
        }

    }

    /**
     * Fills the font list off the main thread and hands it to the font adapter on the main thread.
     * The list always starts with default, followed by the names under keys font1 to fontN of a
     * JSON object read from the assets, where N is the object's size; an object with keys font1,
     * font2 and font3 gives default plus three names. An IOException or a missing adapter yields
     * null, which leaves the adapter as it was.
     */
    public final class FontLoadTask extends AsyncTask<String, Integer, List<String>> {
        @Override
        protected List<String> doInBackground(String... params) {
            if (TextEditorFragment.this.fontAdapter != null) {
                // fontList belongs to the fragment and is cleared and refilled on the worker
                // thread; onPostExecute copies its entries into the adapter's own list.
                TextEditorFragment.this.fontList.clear();
                TextEditorFragment.this.fontList.add("default");
                // Without an asset manager the list holds only default.
                if (TextEditorFragment.this.assets != null) {
                    String path =  "editor_font" + File.separatorChar + "font" + ".json";

                    try (InputStream is = TextEditorFragment.this.assets.open(path)) {
                        // IOUtils reads the whole asset as UTF-8 text before it is parsed;
                        // try-with-resources closes the stream on every path out of the block.
                        String fontListJson = IOUtils.toString(is, "UTF-8");
                        JSONObject jsonObjectFontName = JSON.parseObject(fontListJson);
                        if (jsonObjectFontName != null) {
                            // Keys are probed from font1 up to the object's size, so with four
                            // entries it reads font1 to font4; a key missing in that range is
                            // skipped, and keys named outside it are not read.
                            for(int i = 1; i < jsonObjectFontName.size() + 1; ++i) {
                                String fontName = jsonObjectFontName.getString("font" + i);
                                if (fontName != null) {
                                    TextEditorFragment.this.fontList.add(fontName);
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Returning null makes onPostExecute leave the adapter's list as it was.
                        return null;
                    }
                }

                return TextEditorFragment.this.fontList;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> list) {
            super.onPostExecute(list);
            // Runs on the main thread, where the adapter's list is replaced and
            // notifyDataSetChanged redraws it; a null list changes nothing.
            if (TextEditorFragment.this.fontAdapter != null && list != null) {
                TextEditorFragment.this.fontAdapter.fontPaths.clear();
                TextEditorFragment.this.fontAdapter.fontPaths.addAll(list);
                TextEditorFragment.this.fontAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Links a colour tab's index, its custom view and its indicator dot. onTabSelected finds the
     * entry by comparing tabView by identity with the tab's custom view, and uses index as
     * selectedTab.
     */
    public final class ColorTab {
        public int index;
        public View tabView;
        public View pointView;

        public ColorTab(int index, View tabView, View pointView) {
            this.index = index;
            this.tabView = tabView;
            this.pointView = pointView;
        }
    }
}
