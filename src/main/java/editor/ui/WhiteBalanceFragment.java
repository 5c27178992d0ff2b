/*
 * Runs the white-balance panel: cancel, ok, auto and colour-picker buttons over the image being
 * edited. onCreate finds the EditorView2 host and theme colours. onViewCreated wires the buttons
 * and puts the host's rotate panel, cast to SingleImageLayer, into mode 4 for WB while showing the
 * bottom bar. Cancel restores the paint state's items and leaves the mode with false. Ok passes
 * those items to setList and leaves the mode with true. Both then hide the bottom bar and call
 * showFragment with this fragment. If the fragment detaches before either is pressed, onDetach
 * runs the cancel steps.
 */
package editor.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.editor.EditHistory;
import app.editor.EditItem;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemProvider;
import app.editor.contract.LayerStateListener;
import app.editor.layer.SingleImageLayer;

import com.fenvaro.lib.photos.editor.R;

import java.util.List;

public class WhiteBalanceFragment extends Fragment implements View.OnClickListener {

    public ConstraintLayout mainLayout;
    public ImageButton cancelButton;
    public ImageButton okButton;
    public ImageButton autoButton;
    public ImageButton colorPickerButton;
    public AppCompatTextView titleView;
    /**
     * Set by the cancel and ok branches so that onDetach does not run the exit steps again.
     */
    public boolean confirmed = false;
    public EditorView2.BackgroundStyle theme = EditorView2.BackgroundStyle.DEFAULT;
    public int accentColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public EditorView2 editorHost;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_white_balance, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mainLayout = view.findViewById(R.id.editor_wb_main);
        cancelButton = view.findViewById(R.id.editor_wbCancel);
        okButton = view.findViewById(R.id.editor_wbOk);
        autoButton = view.findViewById(R.id.editor_wbAuto);
        colorPickerButton = view.findViewById(R.id.editor_wbColorPicker);
        titleView = view.findViewById(R.id.editor_wb_title);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        colorPickerButton.setOnClickListener(this);
        // The colour picker starts out selected.
        colorPickerButton.setSelected(true);

        // editorHost is set in onCreate, which runs before onViewCreated; without a host, the mode
        // and bottom bar are left as they are.
        if (editorHost != null) {
            LayerStateListener panel = editorHost.getRotatePanel();
            // getRotatePanel must return a SingleImageLayer or the cast throws ClassCastException.
            // The panel gets 4 on entry and 0 on every exit, with true only from ok.
            if (panel != null) {
                if (colorPickerButton != null) {
                    ((SingleImageLayer) panel).enterMode(4, false, EditHistory.EditType.WB);
                }
            }
            editorHost.setBottomBarVisible(true);
        }

        // Non-default themes recolour the background and tint every button and the title with
        // accentColor.
        if (theme != EditorView2.BackgroundStyle.DEFAULT) {
            mainLayout.setBackgroundColor(backgroundColor);
            cancelButton.setColorFilter(accentColor);
            okButton.setColorFilter(accentColor);
            autoButton.setColorFilter(accentColor);
            colorPickerButton.setColorFilter(accentColor);
            titleView.setTextColor(accentColor);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity instanceof EditorView2) {
            editorHost = (EditorView2) activity;
        }
        if (editorHost != null) {
            theme = editorHost.getBackgroundStyle();
        }
        // Only WHITE loads the two colour resources; other themes keep black and white.
        if (theme == EditorView2.BackgroundStyle.WHITE) {
            accentColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.editor_wbCancel) {
            confirmed = true;
            if (editorHost != null) {
                // Restores the items before leaving the WB mode, so the edit is shown without
                // committing.
                applyCurrentLayers();
                LayerStateListener panel = editorHost.getRotatePanel();
                if (panel != null) {
                    ((SingleImageLayer) panel).enterMode(0, false, EditHistory.EditType.WB);
                }
                editorHost.setBottomBarVisible(false);
                editorHost.showFragment(WhiteBalanceFragment.this);
            }
        } else if (viewId == R.id.editor_wbOk) {
            confirmed = true;
            if (editorHost != null) {
                // Ok hands the items to setList instead of showItems; a null paint state skips
                // this, but the mode still exits.
                ItemProvider paintState = editorHost.getPaintState();
                if (paintState != null) {
                    List<EditItem> items = paintState.getItems();
                    editorHost.setList(items);
                }
                LayerStateListener luminanceState = editorHost.getRotatePanel();
                if (luminanceState != null) {
                    ((SingleImageLayer) luminanceState).enterMode(0, true, EditHistory.EditType.WB);
                }
                editorHost.setBottomBarVisible(false);
                editorHost.showFragment(WhiteBalanceFragment.this);
            }
        }
    }

    /**
     * Shows the paint state's current items with true passed to showItems; it does nothing without
     * a host or paint state.
     */
    public void applyCurrentLayers() {
        if (editorHost != null) {
            ItemProvider paintState = editorHost.getPaintState();
            if (paintState != null) {
                List<EditItem> items = paintState.getItems();
                editorHost.showItems(items, true);
            }
        }
    }

    // Leaving without cancel or ok restores the items and closes the panel.
    @Override
    public void onDetach() {
        super.onDetach();
        // Runs the same steps as cancel, so detaching counts as a cancel.
        if (!confirmed && this.editorHost != null) {
            applyCurrentLayers();
            LayerStateListener panel = editorHost.getRotatePanel();
            if (panel != null) {
                ((SingleImageLayer) panel).enterMode(0, false, EditHistory.EditType.WB);
            }
            editorHost.setBottomBarVisible(false);
            editorHost.showFragment(WhiteBalanceFragment.this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
