/*
 * Keeps the draw panel's brush state in public fields and forwards every change to brushListener.
 * Taps, the size bar and the colour list all end in onBrushChanged, which always receives the
 * current brushType, drawMode and size-bar progress together. Undo and redo instead move
 * strokeCount on the brush element of the activity's current layer. brushListener must be set
 * before onViewCreated for the first brush to be sent; while it is null, changes only update the
 * fields.
 */
package editor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

import java.util.ArrayList;
import java.util.List;

import app.brush.DrawableSet;
import app.edit.Layer;
import app.editor.layer.BrushLayer;
import app.editor.contract.OnBrushListener;
import de.hdodenhof.circleimageview.CircleImageView;
import editor.adapter.BrushAdapter;
import editor.adapter.ColorAdapter;
import editor.adapter.MagicAdapter;

/**
 * The draw panel: brush kinds, magic brushes, colour, size, eraser, clear, undo and redo, and the
 * text a text brush writes. Its adapters set the brush and magic choices straight on its fields.
 */
public class EditorPanel extends Fragment implements BrushAdapter.BrushSelectionListener,
        MagicAdapter.MagicSelectionListener, ColorAdapter.ColorChangeListener, View.OnClickListener {

    /** One brush of the brush list: its icons for the two draw modes and its BrushLayer tool. */
    public static final class BrushItem {
        public int icon;
        public int altIcon;
        public int type;

        public BrushItem(int icon, int altIcon, int type) {
            this.icon = icon;
            this.altIcon = altIcon;
            this.type = type;
        }
    }

    /**
     * Receives every brush, size, pick-mode and clear change; each call site checks it for null
     * first.
     */
    public OnBrushListener brushListener;
    public List<BrushItem> brushItems = new ArrayList<>();
    public List<DrawableSet> magicItems = new ArrayList<>();
    public int brushIndex;
    /**
     * The tool sent to the layer: a brush list type 0 to 6, or 7 to 11 once applyMagic has chosen
     * a magic brush.
     */
    public int brushType;
    /**
     * The type applyMagic falls back to when magic position 0 is chosen.
     */
    public int lastBrushType;
    /**
     * 0 draws and 1 erases, as the eraser button flips it.
     */
    public int drawMode;
    /**
     * brushColor, selectedColor and textColor start equal and are set together by
     * onColorConfirmed; onColorPicked copies selectedColor back into brushColor.
     */
    public int brushColor = 0xFFFF0000;
    public int selectedColor = 0xFFFF0000;
    public int magicIndex;
    public String brushText = "";
    public int textColor = 0xFFFF0000;
    public int textSize = 35;
    public int textType;
    /**
     * Read from the "isContainEraser" argument, default false; it only decides whether the eraser
     * button shows.
     */
    public boolean containEraser;

    public SeekBar sizeBar;
    public ColorAdapter colorList;
    public View eraserButton;
    public View clearButton;
    public CircleImageView colorButton;
    public View sizeButton;
    public View styleButton;
    public View undoButton;
    public View redoButton;
    public View toggleView;
    public View okButton;
    public View magicDefaultLayout;
    public View magicOptionLayout;
    public View optionLayout;
    public EditText textInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            containEraser = args.getBoolean("isContainEraser", false);
        }
        // Only an empty text takes the default string, so text already held by this instance
        // survives a second onCreate.
        if (brushText.isEmpty()) {
            brushText = getString(R.string.editor_brush_default_text);
        }
        // the brush list's tools: freehand, arrow, line, rectangle, circle, text, dashed
        for (int type = brushItems.size(); type <= 6; type++) {
            // The loop starts at the list's size, so a repeated onCreate adds nothing. An empty
            // list ends with seven items of types 0 to 6, each with the same icon for both modes.
            brushItems.add(new BrushItem(R.drawable.editor_ic_brush, R.drawable.editor_ic_brush, type));
        }
        // the magic list: none, the four drawn brushes (7 to 10), then BrushLayer's stamp sets 5 to 10
        int[] icons = {R.drawable.editor_ic_brush, R.drawable.editor_ic_brush, R.drawable.editor_ic_brush,
                R.drawable.editor_ic_brush, R.drawable.editor_ic_brush, R.mipmap.love5, R.mipmap.love2,
                R.mipmap.watercolor_love1, R.mipmap.red_lips1, R.mipmap.start1, R.mipmap.love_flare1};
        // icons has 11 entries, so the list ends with 11 sets, set k holding icons[k] in its count
        // field. A list that is already full gets nothing new.
        for (int i = magicItems.size(); i < icons.length; i++) {
            DrawableSet set = new DrawableSet();
            set.count = icons[i];
            magicItems.add(set);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_brush, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sizeBar = view.findViewById(R.id.editor_brush_size_bar);
        eraserButton = view.findViewById(R.id.editor_brush_eraser);
        clearButton = view.findViewById(R.id.editor_brush_clear);
        colorButton = view.findViewById(R.id.editor_brush_color);
        sizeButton = view.findViewById(R.id.editor_brush_size);
        styleButton = view.findViewById(R.id.editor_brush_style);
        undoButton = view.findViewById(R.id.editor_brush_undo);
        redoButton = view.findViewById(R.id.editor_brush_redo);
        toggleView = view.findViewById(R.id.editor_brush_toggle);
        magicDefaultLayout = view.findViewById(R.id.editor_brush_magic_default);
        magicOptionLayout = view.findViewById(R.id.editor_brush_magic_option);
        optionLayout = view.findViewById(R.id.editor_brush_option_layout);
        textInput = view.findViewById(R.id.editor_brush_text);
        okButton = view.findViewById(R.id.editor_brush_ok);
        // These eight views all send clicks to onClick, which tells them apart by id. The colour
        // row takes the tap rather than the circle inside it.
        for (View button : new View[]{eraserButton, view.findViewById(R.id.editor_brush_color_row), sizeButton, styleButton, toggleView, undoButton, redoButton, okButton}) {
            button.setOnClickListener(this);
        }
        // Without the argument the eraser button is gone, so drawMode can't leave 0 through it.
        eraserButton.setVisibility(containEraser ? View.VISIBLE : View.GONE);
        colorButton.setCircleBackgroundColor(selectedColor);

        RecyclerView brushRecycler = view.findViewById(R.id.editor_brush_list);
        brushRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The brush and magic adapters live only in their recyclers; colorList is also kept in a
        // field.
        BrushAdapter brushAdapter = new BrushAdapter(getContext(), brushItems);
        brushAdapter.listener = this;
        brushRecycler.setAdapter(brushAdapter);

        RecyclerView magicRecycler = view.findViewById(R.id.editor_brush_magic_list);
        magicRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        MagicAdapter magicAdapter = new MagicAdapter(getContext(), magicItems);
        magicAdapter.listener = this;
        magicRecycler.setAdapter(magicAdapter);

        RecyclerView colorRecycler = view.findViewById(R.id.editor_brush_color_list);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        colorList = new ColorAdapter(getContext());
        colorList.colorListener = this;
        colorRecycler.setAdapter(colorList);

        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags preview, so a setProgress call from code sends nothing. The size goes
                // as a fraction of the bar, e.g. progress 30 of max 100 gives 0.3.
                if (fromUser && brushListener != null) {
                    brushListener.onBrushSizePreview(progress / (float) seekBar.getMax(), false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (brushListener != null) {
                    // On release the preview is sent once more flagged as final. The brush change
                    // then gets the raw progress, not the fraction.
                    brushListener.onBrushSizePreview(seekBar.getProgress() / (float) seekBar.getMax(), true);
                    brushListener.onBrushChanged(brushType, drawMode, seekBar.getProgress());
                }
            }
        });
        textInput.setText(brushText);
        textInput.addTextChangedListener(new BrushTextWatcher(this));
        textInput.setOnEditorActionListener(new EditorActionListener(this));
        // the layer gets its element with the first brush, so a stroke draws at once
        if (brushListener != null) {
            brushListener.onBrushChanged(brushType, drawMode, sizeBar.getProgress());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.editor_brush_toggle) {
            // The toggle's selected state is the clear mode; updateToggleState sends it on.
            updateToggleState(view, !view.isSelected());
        } else if (id == R.id.editor_brush_color_row) {
            // Pick mode follows the circle's selected state: one tap starts it, a second tap or
            // onColorPicked ends it.
            colorButton.setSelected(!colorButton.isSelected());
            if (brushListener != null) {
                brushListener.onPickModeChanged(colorButton.isSelected());
            }
        } else if (id == R.id.editor_brush_size || id == R.id.editor_brush_style) {
            // Size and style share one option layout, and each tap flips its visibility.
            // onBrushTouchDown hides it again.
            optionLayout.setVisibility(optionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.editor_brush_eraser) {
            // Flips between 0 and 1, and the button shows as selected while erasing.
            drawMode = drawMode == 0 ? 1 : 0;
            view.setSelected(drawMode == 1);
            if (brushListener != null) {
                brushListener.onBrushChanged(brushType, drawMode, sizeBar.getProgress());
            }
        } else if (id == R.id.editor_brush_ok) {
            if (brushListener != null) {
                // The listener hears the brush is finished before the panel removes itself.
                brushListener.onBrushFinished();
            }
            dismiss();
        } else if (id == R.id.editor_brush_undo || id == R.id.editor_brush_redo) {
            // the element keeps every stroke in redoStrokes and shows the first strokeCount of them
            Layer layer = ((PhotoEditorActivity) requireActivity()).currentItem.current;
            editor.brush.BrushLayer element = layer instanceof BrushLayer ? ((BrushLayer) layer).currentElement : null;
            int count = element == null ? -1 : element.strokeCount + (id == R.id.editor_brush_undo ? -1 : 1);
            // Example: with strokeCount 3 and 5 kept strokes, undo gives 2 and is applied. Undo at
            // 0 gives -1 and redo at 5 gives 6, so both are ignored. A missing element gives -1,
            // so redoStrokes is never read.
            if (count >= 0 && count <= element.redoStrokes.size() && brushListener != null) {
                element.strokeCount = count;
                // Clear mode is turned off first. The state sent next is modeLine when no stroke
                // shows, modeStroke when all of them show, and otherwise 0.
                brushListener.onClearToggled(false);
                ((PhotoEditorActivity.BrushCallback) element.listener).onBrushStateChanged(
                        count == 0 ? element.modeLine : count == element.redoStrokes.size() ? element.modeStroke : 0);
            }
        }
    }

    @Override
    public void onColorConfirmed(int confirmedColor, int confirmedIndex, String colorCode) {
        // A confirmed colour sets the brush, the picker's colour and the text colour, while a
        // preview only recolours the circle.
        brushColor = confirmedColor;
        selectedColor = confirmedColor;
        textColor = confirmedColor;
        colorButton.setCircleBackgroundColor(confirmedColor);
        if (brushListener != null) {
            brushListener.onBrushChanged(brushType, drawMode, sizeBar.getProgress());
        }
    }

    @Override
    public void onColorPreviewed(int previewColor, int previewIndex) {
        colorButton.setCircleBackgroundColor(previewColor);
    }

    /** The toggle turns clearing on or off; choosing a brush turns it off. */
    public void updateToggleState(View view, boolean selected) {
        view.setSelected(selected);
        if (brushListener != null) {
            brushListener.onClearToggled(selected);
        }
    }

    public void setDefaultMagicSelected(boolean selected) {
        magicDefaultLayout.setSelected(selected);
    }

    /** Draws with the stamps of the magic brush at position. */
    public void applyMagic(int position) {
        magicIndex = position;
        // Positions 1 to 4 map to types 7 to 10. Positions 5 and up all give 11, e.g. 5 and 10
        // both give 11.
        brushType = position == 0 ? lastBrushType : Math.min(position + 6, 11);
        if (brushListener != null) {
            brushListener.onBrushChanged(brushType, drawMode, sizeBar.getProgress());
        }
    }

    /** Marks the stamp set's chosen option. */
    public void showMagicOptions(int selectedIndex) {
        // Writes to the set at magicIndex, so applyMagic must have chosen the magic brush before
        // this call.
        magicItems.get(magicIndex).selectedIndex = selectedIndex;
        magicOptionLayout.setVisibility(View.VISIBLE);
    }

    /** A stroke starts: the open options close. */
    public void onBrushTouchDown() {
        optionLayout.setVisibility(View.GONE);
    }

    /** The picker took a colour: pick mode ends. */
    public void onColorPicked() {
        colorButton.setSelected(false);
        // The brush colour returns to the last confirmed colour, and no onBrushChanged is sent
        // from here.
        brushColor = selectedColor;
        if (brushListener != null) {
            brushListener.onPickModeChanged(false);
        }
    }

    /** The text brush's input is done: the keyboard closes. */
    public void finishTextInput() {
        textInput.clearFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // Focus is cleared first, then the keyboard is hidden through the input field's window
        // token.
        imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
    }

    /** Takes the panel away. */
    public void dismiss() {
        FragmentManager manager = getParentFragmentManager();
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, where commit would throw.
        manager.beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
