/*
 * Shows a horizontal strip of aspect-ratio icons and reports the tapped ratio to the host
 * activity. onCreate takes the activity as EditorView2 and as ItemSelectListener if it implements
 * them, and reads the background style. onViewCreated builds the list with a RatioAdapter over the
 * nine ratios and preselects the index given in the arguments. The adapter keeps selectedIndex and
 * lastIndex. A tap on a view holder tells the host's HSL panel and the listener, then redraws the
 * new and the previous selection.
 */
package editor.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.edit.AspectRatio;
import app.editor.contract.EditorView2;
import app.editor.contract.EditorView2.BackgroundStyle;
import app.editor.contract.ItemSelectListener;

import com.fenvaro.lib.photos.editor.R;

public class RatioFragment extends Fragment {
    /**
     * Positions in this array are the positions passed to listeners, and also the index that the
     * radioSelectPosition argument selects.
     */
    public final AspectRatio[] ratios = {
            AspectRatio.OneToOne,
            AspectRatio.TwoToThree,
            AspectRatio.ThreeToTwo,
            AspectRatio.ThreeToFour,
            AspectRatio.FourToThree,
            AspectRatio.FourToFive,
            AspectRatio.FiveToFour,
            AspectRatio.NineToSixteen,
            AspectRatio.SixteenToNine
    };

    public RecyclerView ratioList;
    public RelativeLayout ratioContainer;

    public RatioAdapter adapter;
    public ItemSelectListener ratioListener;
    public EditorView2 host;

    /**
     * Read from the host in onCreate. Any style other than DEFAULT makes onViewCreated and each
     * view holder apply the light background.
     */
    public BackgroundStyle mode = BackgroundStyle.DEFAULT;
    public int backgroundColor = Color.WHITE;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int perWidth = screenWidth / 5;

        FragmentActivity activity = getActivity();
        if (activity instanceof EditorView2) {
            host = (EditorView2) activity;
        }
        if (activity instanceof ItemSelectListener) {
            ratioListener = (ItemSelectListener) activity;
        }

        EditorView2 editor = host;
        if (editor != null) {
            mode = editor.getBackgroundStyle();
        }
        // Only WHITE loads a resource color. Any other non-default style keeps Color.WHITE as the
        // container background.
        if (mode == BackgroundStyle.WHITE) {
            getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_ratio, container, false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ratioList = view.findViewById(R.id.editor_ratio_listView);
        ratioContainer = view.findViewById(R.id.editor_ratio_main);

        Context context = getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        ratioList.setLayoutManager(layoutManager);

        adapter = new RatioAdapter(getContext(), ratios);
        ratioList.setAdapter(adapter);

        Bundle args = getArguments();
        if (args != null) {
            // Defaults to 0, the first ratio, when the key is absent. A value that matches no
            // position leaves every icon drawn unselected.
            int selected = args.getInt("radioSelectPosition", 0);
            adapter.selectedIndex = selected;
            adapter.notifyItemChanged(selected);
        }

        if (mode != BackgroundStyle.DEFAULT) {
            ratioContainer.setBackgroundColor(backgroundColor);
        }
    }

    public final class RatioAdapter extends RecyclerView.Adapter {
        public final LayoutInflater inflater;

        public AspectRatio[] ratios;

        /**
         * selectedIndex is the highlighted position. lastIndex is the position last bound as
         * selected, so a tap can redraw it with the plain icon. -1 means none.
         */
        public int selectedIndex = -1;
        public int lastIndex = -1;

        public RatioAdapter(Context context, AspectRatio[] ratios) {
            inflater = LayoutInflater.from(context);
            this.ratios = ratios;
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.editor_ratio_list_item, parent, false);
            return new RatioViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RatioViewHolder ratioViewHolder = (RatioViewHolder) holder;
            AspectRatio item = ratios[position];
            if (selectedIndex == position) {
                // The previous selection is recorded here, during binding. After selecting 2,
                // binding row 2 sets lastIndex to 2, so a later tap on 5 refreshes row 5 and then
                // row 2.
                lastIndex = selectedIndex;
                ratioViewHolder.icon.setImageResource(item.resSelectIconId);
            } else {
                ratioViewHolder.icon.setImageResource(item.resIconId);
            }
        }

        @Override
        public final int getItemCount() {
            // A null array gives an empty list.
            return ratios != null ? ratios.length : 0;
        }
    }

    public final class RatioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView icon;

        public RatioViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.editor_ratio_icon);
            icon.setOnClickListener(this);

            // Non-default styles get the white ripple, matching the container background set in
            // onViewCreated.
            if (mode != BackgroundStyle.DEFAULT) {
                icon.setBackgroundResource(R.drawable.editor_radio_ripple_bg_white);
            }
        }

        @Override
        public final void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is no longer tied to an adapter row, and the tap is
            // ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            if (adapter != null) {
                AspectRatio ratio = adapter.ratios[position];
                if (host != null) {
                    // The HSL panel hears the selection first, then the activity listener. Either
                    // one may be absent and is then skipped.
                    ItemSelectListener hslPanel = host.getHslPanel();
                    if (hslPanel != null) {
                        hslPanel.onItemSelected(position, ratio);
                    }
                }

                if (ratioListener != null) {
                    ratioListener.onItemSelected(position, ratio);
                }
                adapter.selectedIndex = position;
                adapter.notifyItemChanged(position);

                // This is read before the tapped row is rebound, so it still names the previous
                // selection, which gets redrawn with its plain icon.
                int lastIndex = adapter.lastIndex;
                adapter.notifyItemChanged(lastIndex);
            }
        }
    }
}
