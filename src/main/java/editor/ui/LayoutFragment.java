/*
 * Shows the layout page: a horizontal list of layouts whose adapter gets the host's translation
 * panel as click listener and that panel's pending image list as data. onCreate reads the theme
 * from the host; onViewCreated builds the adapter, connects it, and applies an optional
 * preselected position from the fragment arguments.
 */
package editor.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.contract.EditorView2;
import app.editor.contract.EditorView2.BackgroundStyle;
import app.editor.contract.TranslationPanel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.TranslationPanelHost;
import com.fenvaro.lib.photos.editor.R;
import com.bumptech.glide.request.RequestOptions;

public class LayoutFragment extends Fragment {

    public RecyclerView layoutRecycler;
    public ConstraintLayout layoutMain;
    public LayoutPageAdapter layoutAdapter;
    public BackgroundStyle themeMode = BackgroundStyle.DEFAULT;
    /**
     * Used as the page background in non-default themes.
     */
    public int accentColor = Color.WHITE;
    public EditorView2 editorHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorView2) {
            editorHost = (EditorView2) activity;
        }
        if (editorHost != null) {
            themeMode = editorHost.getBackgroundStyle();
        }
        if (themeMode == BackgroundStyle.WHITE) {
            getResources().getColor(R.color.editor_white_mode_color);
            accentColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        layoutRecycler = view.findViewById(R.id.editor_layoutsRecyclerView);
        layoutMain = view.findViewById(R.id.editor_layout_main);
        LinearLayoutManager manager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        layoutRecycler.setLayoutManager(manager);
        final RequestBuilder<Drawable> builder = Glide.with(this).asDrawable().apply(new RequestOptions());
        layoutAdapter = new LayoutPageAdapter(requireContext(), builder);

        // The panel is cast to TranslationPanelHost, and its activity's pendingImageList is handed
        // to the adapter as the same list object.
        if (getActivity() instanceof EditorView2) {
            TranslationPanel panel = ((EditorView2) getActivity()).getTranslationPanel();
            layoutAdapter.listener = (TranslationPanelHost) panel;
            layoutAdapter.layoutItems = ((TranslationPanelHost) panel).activity.pendingImageList;
            layoutAdapter.notifyDataSetChanged();
        }
        layoutRecycler.setAdapter(layoutAdapter);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so arguments without it select the
            // first item.
            int position = bundle.getInt("layoutSelectPosition");
            layoutAdapter.selectedIndex = position;
            // refresh both the new and the previously selected item
            layoutAdapter.notifyItemChanged(position);
            layoutAdapter.notifyItemChanged(layoutAdapter.previousIndex);
            layoutRecycler.scrollToPosition(position);
        }
        // Only non-default themes change the background.
        if (themeMode != BackgroundStyle.DEFAULT) {
            layoutMain.setBackgroundColor(accentColor);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_layout_page, container, false);
    }
}
