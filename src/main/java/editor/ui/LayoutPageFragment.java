/*
 * Hosts a horizontal list of layout pages backed by FreeLayoutPageAdapter. onCreate reads the
 * host's background style and picks a background colour. onViewCreated runs after it and builds
 * the list, using a Glide request that center-crops and rounds each image. It connects the adapter
 * to the host's shape state and the activity's page items, applies the starting selection from the
 * arguments, then sets the background colour. When the host is not an EditorView2, the theme stays
 * DEFAULT and the adapter gets no listener or items.
 */
package editor.ui;

import android.content.Context;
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
import app.editor.contract.LayoutPageListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

import editor.adapter.FreeLayoutPageAdapter;

public class LayoutPageFragment extends Fragment {

    public ConstraintLayout mainLayout;
    public RecyclerView layoutList;
    /**
     * Replaced in onCreate by the host's style; it decides whether backgroundColor is applied to
     * the main layout.
     */
    public EditorView2.BackgroundStyle theme = EditorView2.BackgroundStyle.DEFAULT;
    public int backgroundColor = Color.WHITE;
    public FreeLayoutPageAdapter adapter;
    public EditorView2 editorHost;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_fragment_layout_page, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        layoutList = view.findViewById(R.id.editor_layoutsRecyclerView);
        mainLayout = view.findViewById(R.id.editor_layout_main);
        Context context = getContext();
        // Horizontal and not reversed, so position 0 sits at the start edge.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        layoutList.setLayoutManager(layoutManager);
        // CenterCrop runs before RoundedCorners, so the 20 px radius is cut on the already cropped
        // image.
        RequestOptions requestOptions = new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(20)));
        RequestBuilder<Drawable> requests = Glide.with(this).asDrawable().apply(requestOptions);
        Context context1 = getContext();
        adapter = new FreeLayoutPageAdapter(context1, requests);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorView2) {
            LayoutPageListener layoutListener = ((EditorView2) activity).getShapeState();
            adapter.listener = layoutListener;
            // The listener must be a PhotoEditorActivity.LayoutPageCallback or this cast throws
            // ClassCastException; its activity's layoutPageItems become the adapter's data.
            adapter.pageItems = ((PhotoEditorActivity.LayoutPageCallback) layoutListener).activity.layoutPageItems;
            adapter.notifyDataSetChanged();
        }
        layoutList.setAdapter(adapter);

        // Bundle.getInt returns 0 for a missing key, so arguments without layoutSelectPosition
        // select the first item.
        Bundle bundle = getArguments();
        if (bundle != null) {
            int position = bundle.getInt("layoutSelectPosition");
            adapter.selectedPosition = position;
            adapter.notifyItemChanged(position);
            // The adapter's previousPosition is rebound too so its selected state redraws; then
            // the list scrolls the chosen item into view.
            adapter.notifyItemChanged(adapter.previousPosition);
            layoutList.scrollToPosition(position);
        }
        // With the DEFAULT theme the background from the XML layout is kept.
        if (theme != EditorView2.BackgroundStyle.DEFAULT) {
            mainLayout.setBackgroundColor(backgroundColor);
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
        // Only the WHITE theme changes backgroundColor, to the editor_white resource; every other
        // theme keeps Color.WHITE.
        if (theme == EditorView2.BackgroundStyle.WHITE) {
            getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        }
    }
}
