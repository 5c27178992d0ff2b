/*
 * Edits per-channel tone curves on a curves view owned by the host editor activity, while this
 * fragment supplies the buttons, channel tabs and theme. onCreate takes from the host the view,
 * its channel index, copies of the current session's layers and the saved curve state.
 * onViewCreated then styles the view and restores the saved channel, curves and selected point.
 * Clicks switch channels, reset or clear curves, and close the editor; OK pushes a new history
 * session only when the curves changed. The finished flag tells onDestroyView whether it must
 * still restore the host as cancel does.
 */
package editor.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.editor.contract.EditorView2;
import app.editor.contract.ItemProvider;
import app.curve.CurveController;
import app.curve.CurvePoint;
import app.curve.ToneCurve;
import app.filter.CurveSettings;
import app.filter.FilterParameters;
import app.editor.CurveEditorState;
import app.editor.EditHistory;
import app.editor.EditItem;
import app.editor.EditSession;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the click listener for every tab and button except preview, and as the update listener
 * of the host's curves view from onCreate until onDestroy.
 */
public class CurveEditorFragment extends Fragment implements View.OnClickListener, EditorCurvesView.CurveUpdateListener {
    /**
     * Null when the hosting activity is not an EditorView2; every use below checks for that before
     * calling it.
     */
    public EditorView2 editorHost;
    /**
     * Taken from the host, not inflated here, so this fragment only hides, shows and configures
     * it; it stays null when the host provides none.
     */
    public EditorCurvesView curvesView;

    public ConstraintLayout mainLayout;
    public ImageButton cancelButton;
    public ImageButton okButton;
    public AppCompatTextView titleView;
    public AppCompatImageView resetButton;
    public AppCompatImageView deleteButton;
    public AppCompatImageView previewButton;
    public LinearLayoutCompat rgbTab;
    public AppCompatImageView rgbIcon;
    public AppCompatImageView rgbIndicator;
    public LinearLayoutCompat redTab;
    public AppCompatImageView redIcon;
    public AppCompatImageView redIndicator;
    public LinearLayoutCompat greenTab;
    public AppCompatImageView greenIcon;
    public AppCompatImageView greenIndicator;
    public LinearLayoutCompat blueTab;
    public AppCompatImageView blueIcon;
    public AppCompatImageView blueIndicator;

    /**
     * When both this and curveData are non-null, onViewCreated reads its filter parameters,
     * channel and curves; otherwise the default style is used.
     */
    public CurveEditorState savedCurvesItem; // curves state of the most recently saved history item, nullable
    public boolean finished = false; // set once cancel or OK was pressed
    /**
     * Stays DEFAULT without a host; any other style applies tintColor and whiteColor to the layout
     * in onViewCreated.
     */
    public EditorView2.BackgroundStyle curveMode = EditorView2.BackgroundStyle.DEFAULT;
    /**
     * Black and white are only defaults: onCreate replaces both with resource colours in WHITE
     * mode, and they are applied only when curveMode is not DEFAULT.
     */
    public int tintColor = Color.BLACK;
    public int whiteColor = Color.WHITE;
    /**
     * Fragment-owned copies of the session's layers, handed to the curves view as filterList and,
     * on OK, to the new session's layers.
     */
    public ArrayList<FilterParameters> historyItems = new ArrayList<>();
    /**
     * Replaced in onCreate by the current session's layer itself; onViewCreated takes channel
     * colours from its curve settings and falls back to the default style when it is null.
     */
    public FilterParameters curveData = new FilterParameters();
    /**
     * Channel index shared with updateChannelSelection and the tab handlers: 0 RGB, 1 red, 2
     * green, 3 blue. It starts from the view's own type and is written back to the view when the
     * editor closes.
     */
    public int curveType = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get host activity
        FragmentActivity activity = getActivity();
        // With any other activity, editorHost and curvesView stay null, so only the layout, tab
        // highlight and theming are set up later.
        if (activity instanceof EditorView2) {
            editorHost = (EditorView2) activity;
            curvesView = editorHost.getCurvesView();

            // extract initial data from host activity
            if (curvesView != null) {
                // Read before any tab is pressed here, so curveType starts at the channel the view
                // already shows.
                curveType = curvesView.getCurvesType();
                curvesView.setOnCurveUpdateListener(this);
            }

            // restore the current edit session from the history
            EditHistory effectPanel = editorHost.getEffectPanel();
            if (effectPanel != null) {
                EditSession current = effectPanel.getCurrent(); // get current editing flow

                // Copies of the session's layers in this fragment's own list, which the curves view
                // later receives as its filterList, so its edits leave what the history kept as it was.
                for (FilterParameters layer : current.layers) {
                    historyItems.add(layer.copy());
                }

                // Kept by reference; only the layers above are copied.
                curveData = current.currentLayer;

                // May be null, which makes onViewCreated use the default style and an empty
                // FilterParameters.
                savedCurvesItem = current.curveState;
            }
        }

        // from host activity
        if (editorHost != null) {
            // Read once here, so the theme is fixed for the life of this fragment.
            curveMode =  editorHost.getBackgroundStyle();
        }

        // Only WHITE swaps in resource colours; any other non-default style still tints with the
        // black and white defaults.
        if (curveMode == EditorView2.BackgroundStyle.WHITE) {
            tintColor = getResources().getColor(R.color.editor_white_mode_color);
            whiteColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.editor_fragment_curve, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // When cancel or OK already ran, the host was restored there, so this skips a second
        // restore; a view destroyed while neither button ran gets the same restore as cancel.
        if (!finished) {
            if (editorHost != null) {
                ItemProvider cur = editorHost.getPaintState();
                if (cur != null) {
                    List<EditItem> items = cur.getItems();
                    editorHost.showItems(items, true);
                }

                // Passes this fragment to the host; the same call also ends both cancel and OK.
                editorHost.showFragment(this);

                if (curvesView != null) {
                    // pass information
                    curvesView.setCurvesType(curveType);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (curvesView != null) {
            // Detaches the listener so the host's view stops calling back into a destroyed
            // fragment.
            curvesView.setOnCurveUpdateListener(null);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (curvesView != null) {
            // The host's curves view is hidden while this fragment is paused and shown again in
            // onResume.
            curvesView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (curvesView != null) {
            curvesView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        // main layout
        mainLayout = view.findViewById(R.id.editor_curve_main);

        // upper buttons
        cancelButton = view.findViewById(R.id.editor_curveCancel);
        okButton = view.findViewById(R.id.editor_curveOk);
        titleView = view.findViewById(R.id.editor_curveTitle);

        // control buttons
        resetButton = view.findViewById(R.id.editor_curve_reset);
        deleteButton = view.findViewById(R.id.editor_curve_delete);
        previewButton = view.findViewById(R.id.editor_curve_preview);

        // channel tabs
        rgbTab = view.findViewById(R.id.editor_curveRGB);
        rgbIcon = view.findViewById(R.id.iv_curve_rgb);
        rgbIndicator = view.findViewById(R.id.iv_curve_rgb_indicator);
        redTab = view.findViewById(R.id.editor_curveR);
        redIcon = view.findViewById(R.id.iv_curve_red);
        redIndicator = view.findViewById(R.id.iv_curve_red_indicator);
        greenTab = view.findViewById(R.id.editor_curveG);
        greenIcon = view.findViewById(R.id.iv_green_green);
        greenIndicator = view.findViewById(R.id.iv_curve_green_indicator);
        blueTab = view.findViewById(R.id.editor_curveB);
        blueIcon = view.findViewById(R.id.iv_green_blue);
        blueIndicator = view.findViewById(R.id.iv_curve_blue_indicator);

        // bottom naviBar
        LinearLayoutCompat naviBar = view.findViewById(R.id.editor_curveSelector);

        // Tabs and these buttons all route to onClick, which dispatches on view id; preview gets a
        // touch listener instead.
        rgbTab.setOnClickListener(this);
        redTab.setOnClickListener(this);
        greenTab.setOnClickListener(this);
        blueTab.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Preview is shown only while the button is held: down turns it on, up or cancel turns it
        // off. Other actions leave it as it is.
        previewButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                // Codes 0, 1 and 3 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_CANCEL; moves
                // fall to default and change nothing.
                switch (motionevent.getAction()) {
                    case 0:
                        // preview is shown while the button is held down
                        if (curvesView != null) {
                            CurveController controller = curvesView.controller;
                            if (controller != null) {
                                controller.preview = true;
                            }
                            // Redraws so the preview flag takes effect; the redraw happens even
                            // when the controller is null.
                            curvesView.invalidate();
                        }
                        break;

                    case 1:
                    case 3:
                        if (curvesView != null) {
                            CurveController controller = curvesView.controller;
                            if (controller != null) {
                                controller.preview = false;
                            }
                            curvesView.invalidate();
                        }
                        break;

                    default:
                        break;
                }
                // Returning true for every event consumes the gesture, which keeps the up or
                // cancel event arriving after the down.
                return true;
            }
        });

        // Without a host or curves view the view setup is skipped, but tab selection and theming
        // below still run.
        if (editorHost != null && curvesView != null) {
            // The saved state is used only when both it and the current layer exist; otherwise the
            // view starts from a fresh FilterParameters and fixed half-transparent colours (alpha
            // 128 of 255) for stroke, grid, gray and the three channels.
            if (curveData == null || savedCurvesItem == null) {
                curvesView.filterList = historyItems;
                curvesView.filterParameters = new FilterParameters();
                int strokeColor = Color.argb(128, 200, 200, 200);
                int gridColor = Color.argb(128, 200, 200, 200);
                int grayColor = Color.argb(128, 200, 200, 200);
                int redColor = Color.argb(128, 200, 0, 0);
                int greenColor = Color.argb(128, 0, 200, 0);
                int blueColor = Color.argb(128, 0, 0, 200);
                curvesView.style = new CurveController.Style(strokeColor, 6.0F, gridColor, 3.0F, grayColor, redColor, greenColor, blueColor, 6.0F);
                // Called after filterList, filterParameters and style are set, as in the other
                // branch.
                curvesView.initController();
            } else {
                // Only the four channel colours come from the layer's curve settings; stroke and
                // grid keep the fixed half-transparent gray.
                CurveSettings curveSettings = curveData.getCurve();
                int gray = curveSettings.getColorGray();
                int red = curveSettings.getColorRed();
                int green = curveSettings.getColorGreen();
                int blue = curveSettings.getColorBlue();

                CurveEditorState curvesHistoryItem = savedCurvesItem;
                curvesView.filterList = historyItems;
                // Settings come from the saved state rather than from curveData, which supplies
                // only colours here.
                curvesView.filterParameters = curvesHistoryItem.getSettings();
                // Only this branch sets curvesHistoryItem, which OK later reads to compare curves.
                curvesView.curvesHistoryItem = curvesHistoryItem;
                int strokeColor = Color.argb(128, 200, 200, 200);
                int gridColor = Color.argb(128, 200, 200, 200);
                Color.argb(128, 200, 200, 200);
                Color.argb(128, 200, 0, 0);
                Color.argb(128, 0, 200, 0);
                Color.argb(128, 0, 0, 200);
                curvesView.style = new CurveController.Style(strokeColor, 6.0F, gridColor, 3.0F, gray, red, green, blue, 6.0F);
                curvesView.initController();

                // restore channel and curves of the saved state
                CurveController controller = curvesView.controller;
                if (controller != null) {
                    // The controller is reset after setting the channel. It takes copies of the saved
                    // curves' points only when some were stored (so its edits leave the saved state as
                    // it was); otherwise it keeps the reset curves.
                    controller.setChannel(curvesHistoryItem.getCurveType());
                    ToneCurve[] curves = curvesHistoryItem.getCurvePoints();
                    controller.reset();
                    if (curves != null) {
                        for (int i = 0; i < curves.length; i++) {
                            controller.curves[i].getPoints().clear();
                            for (CurvePoint point : curves[i].getPoints()) {
                                controller.curves[i].getPoints().add(new CurvePoint(point.getX(), point.getY()));
                            }
                        }
                    }
                }
                // Restored after the controller so the view draws with the saved selected point on
                // the next invalidate.
                curvesView.controller.setSelectedIndex(curvesHistoryItem.getSelectedIndex());
                curvesView.invalidate();
            }
        }

        // update ui
        updateChannelSelection(curveType);

        // apply the theme colours unless the default style is used
        if (curveMode != EditorView2.BackgroundStyle.DEFAULT) {
            // whiteColor fills the background and tintColor recolours the buttons, title and
            // channel indicators; the tab icons keep their own colours.
            mainLayout.setBackgroundColor(whiteColor);

            cancelButton.setColorFilter(tintColor);
            okButton.setColorFilter(tintColor);
            titleView.setTextColor(tintColor);
            resetButton.setColorFilter(tintColor);
            deleteButton.setColorFilter(tintColor);
            previewButton.setColorFilter(tintColor);
            rgbIndicator.setColorFilter(tintColor);
            redIndicator.setColorFilter(tintColor);
            greenIndicator.setColorFilter(tintColor);
            blueIndicator.setColorFilter(tintColor);
        }
    }

    /**
     * Button Click Listener
     * listen: cancel, ok, reset, delete and the channel tabs
     */
    @Override
    public final void onClick(final View view) {
        // Assigned only in the four channel branches.
        CurveController.CurveChannel newCurve;

        int id = view.getId();

        // Cancel pushes no history: it restores the host's items, closes the fragment and gives
        // the view curveType, which holds the last tab picked here.
        if (id == R.id.editor_curveCancel) {
            /** CANCEL **/
            finished = true;

            if (editorHost != null) {
                ItemProvider cur = editorHost.getPaintState();
                if (cur != null) {
                    List<EditItem> items = cur.getItems();
                    editorHost.showItems(items, true);
                }

                editorHost.showFragment(this);

                if (curvesView != null) {
                    // pass information
                    curvesView.setCurvesType(curveType); // pass old selected value
                }
            }

        } else if (id == R.id.editor_curveOk) {
            /** OK **/
            finished = true;

            // The view gets curveType first, then the edit may be saved, and the host list is
            // refreshed whether or not anything was saved.
            if (editorHost != null) {
                if (curvesView != null) {
                    curvesView.setCurvesType(curveType);

                    /** save current edit into history if the curves changed **/
                    EditorCurvesView editedView = curvesView;
                    // Saving needs the view's editor reference, whose effect panel receives the
                    // new session.
                    if (editedView.editor != null) {
                        ToneCurve[] savedCurves = editedView.curvesHistoryItem.getCurvePoints();
                        CurveController controller = editedView.controller;
                        // A new history session is added only when the saved item holds no curves
                        // or some curve's points differ from the controller's.
                        boolean changed = savedCurves == null;
                        // Compares point lists channel by channel and stops at the first
                        // difference: with four saved curves where only blue changed, i reaches 3
                        // before changed turns true. A null saved array sets changed at once and
                        // skips the loop.
                        for (int i = 0; !changed && i < savedCurves.length; i++) {
                            changed = !Objects.equals(savedCurves[i].getPoints(), controller.curves[i].getPoints());
                        }
                        if (changed) {
                            EditSession session = new EditSession();
                            // The session holds the view's filter parameters and the fragment's
                            // copied layer list as they are at this moment.
                            session.currentLayer = editedView.filterParameters;
                            session.layers = editedView.filterList;
                            session.editType = EditHistory.EditType.CURVES;
                            CurveEditorState state = new CurveEditorState();
                            state.setCurvePoints(editedView.controller.curves);
                            state.setSelectedIndex(editedView.controller.getSelectedIndex());
                            state.setCurveType(editedView.controller.channel);
                            session.curveState = state;
                            editedView.editor.getEffectPanel().push(session);
                        }
                    }
                }

                ItemProvider cur = editorHost.getPaintState();
                if (cur != null) {
                    List<EditItem> items = cur.getItems();
                    // Unlike cancel, OK hands the items to setList instead of showItems.
                    editorHost.setList(items);
                }
                editorHost.showFragment(this);
            }

        } else if (id == R.id.editor_curve_reset) {
            /** RESET **/
            if (curvesView != null) {
                CurveController controller = curvesView.controller;
                if (controller != null) {
                    // Resets every curve in the controller, then gives the view nulls through
                    // pushCurvesToController; the tabs return to RGB (index 0) even without a
                    // controller.
                    controller.reset();
                    curvesView.pushCurvesToController(null, null, null);
                }
                curvesView.setCurveType(CurveController.CurveChannel.RGB); // go RGB channel
                curveType = 0;
                updateChannelSelection(0);
            }

        } else if (id == R.id.editor_curve_delete) {
            /** DELETE **/
            if (curvesView != null) {
                CurveController controller = curvesView.controller;
                if (controller != null) {
                    // Maps the channel to a curve index: RGB 0, RED 1, GREEN keeps the initial 2,
                    // BLUE 3, anything else -1, which skips the reset. Example: BLUE gives 3, so
                    // curves[3] is reset when the array holds at least four curves.
                    int index = 2;
                    switch (controller.channel) {
                        case RGB:
                            index = 0;
                            break;
                        case RED:
                            index = 1;
                            break;
                        case GREEN:
                            break;
                        case BLUE:
                            index = 3;
                            break;
                        default:
                            index = -1;
                            break;
                    }
                    // reset the curve of the selected channel
                    ToneCurve[] curves = controller.curves;
                    if (index < curves.length && index >= 0) {
                        curves[index].reset();
                    }
                    // Scans every curve; if any is still non-default, the controller dispatches
                    // the curves, otherwise the view receives nulls as on reset.
                    boolean allDefault = true;
                    for (ToneCurve curve : controller.curves) {
                        if (!curve.isDefaultCurve()) {
                            allDefault = false;
                        }
                    }
                    if (!allDefault) {
                        controller.dispatchCurves();
                    } else {
                        curvesView.pushCurvesToController(null, null, null);
                    }
                    // Redraws in both cases.
                    curvesView.invalidate();
                }
            }

        } else if (id == R.id.editor_curveRGB) {
            /** RGB Channel **/
            newCurve = CurveController.CurveChannel.RGB;
            if (curvesView != null) {
                // Each tab sets the view's channel, stores the matching index in curveType and
                // updates the tab highlights.
                curvesView.setCurveType(newCurve);
                curveType = 0;
                updateChannelSelection(0);
            }

        } else if (id == R.id.editor_curveR) {
            /** Red Channel **/
            newCurve = CurveController.CurveChannel.RED;
            if (curvesView != null) {
                curvesView.setCurveType(newCurve);
                curveType = 1;
                updateChannelSelection(1);
            }

        } else if (id == R.id.editor_curveG) {
            /** Green Channel **/
            newCurve = CurveController.CurveChannel.GREEN;
            if (curvesView != null) {
                curvesView.setCurveType(newCurve);
                curveType = 2;
                updateChannelSelection(2);
            }

        } else if (id == R.id.editor_curveB) {
            /** Blue Channel **/
            newCurve = CurveController.CurveChannel.BLUE;
            if (curvesView != null) {
                curvesView.setCurveType(newCurve);
                curveType = 3;
                updateChannelSelection(3);
            }
        }
    }

    /**
     * Marks one tab icon selected and shows only its indicator for channel 0 to 3; any other value
     * changes nothing and leaves the previous highlight.
     */
    public final void updateChannelSelection(final int channel) {
        switch (channel) {
            case 1:
                rgbIcon.setSelected(false);
                redIcon.setSelected(true);
                greenIcon.setSelected(false);
                blueIcon.setSelected(false);

                rgbIndicator.setVisibility(View.INVISIBLE);
                redIndicator.setVisibility(View.VISIBLE);
                greenIndicator.setVisibility(View.INVISIBLE);
                blueIndicator.setVisibility(View.INVISIBLE);
                break;

            case 2:
                rgbIcon.setSelected(false);
                redIcon.setSelected(false);
                greenIcon.setSelected(true);
                blueIcon.setSelected(false);

                rgbIndicator.setVisibility(View.INVISIBLE);
                redIndicator.setVisibility(View.INVISIBLE);
                greenIndicator.setVisibility(View.VISIBLE);
                blueIndicator.setVisibility(View.INVISIBLE);
                break;

            case 3:
                rgbIcon.setSelected(false);
                redIcon.setSelected(false);
                greenIcon.setSelected(false);
                blueIcon.setSelected(true);

                rgbIndicator.setVisibility(View.INVISIBLE);
                redIndicator.setVisibility(View.INVISIBLE);
                greenIndicator.setVisibility(View.INVISIBLE);
                blueIndicator.setVisibility(View.VISIBLE);
                break;

            case 0:
                rgbIcon.setSelected(true);
                redIcon.setSelected(false);
                greenIcon.setSelected(false);
                blueIcon.setSelected(false);

                rgbIndicator.setVisibility(View.VISIBLE);
                redIndicator.setVisibility(View.INVISIBLE);
                greenIndicator.setVisibility(View.INVISIBLE);
                blueIndicator.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
    }
}
