/*
 * A fragment built through newInstance, whose arguments carry five settings. onCreate reads back
 * only the background type, and onViewCreated uses it to pick the adapter's row style. It then
 * turns a Room query on StickerGroup into LiveData, and each result replaces the adapter's whole
 * list.
 */
package app.sticker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomSQLiteQuery;

import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.stickershop.R;

import java.util.List;

import app.database.dao.DownloadDbManager;
import app.database.dao.GroupAllListCallable;
import app.database.dao.MaterialDaoImpl;
import app.database.entity.SpliceLayout;
import app.sticker.adapter.ShopStickerAdapter;
import app.sticker.adapter.StickerSelectListener;

/**
 * The shop's page of sticker groups: every group of the StickerGroup table, in shop order, kept
 * current as the table changes. A tap on a group goes to the host activity when it is a
 * StickerSelectListener.
 */
public class TextFragment extends Fragment {
    /**
     * The argument keys; only KEY_BACKGROUND_TYPE is read back in this class.
     */
    private static final String KEY_BACKGROUND_TYPE = "key-background-type";
    private static final String KEY_IS_SHOW_DOWNLOAD_ICON = "key_is_show_download_icon";
    private static final String KEY_FROM_EDITOR = "key_is_from_editor";
    private static final String KEY_IMMERSIVE_STATUS_BAR = "isImmersiveStatusBar";
    private static final String KEY_STYLE_TYPE = "shop_style_type";

    public RecyclerView recyclerView;
    public ShopStickerAdapter adapter;
    /** 0 white rows, 1 black rows. */
    public int backgroundType;

    /**
     * The flags and the style are kept in the arguments as the shop's other pages keep theirs;
     * the group rows themselves show no download icon.
     */
    public static TextFragment newInstance(int backgroundType, boolean showDownloadIcon, boolean fromEditor,
                                           boolean immersiveStatusBar, String styleType) {
        TextFragment fragment = new TextFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_BACKGROUND_TYPE, backgroundType);
        args.putBoolean(KEY_IS_SHOW_DOWNLOAD_ICON, showDownloadIcon);
        args.putBoolean(KEY_FROM_EDITOR, fromEditor);
        args.putBoolean(KEY_IMMERSIVE_STATUS_BAR, immersiveStatusBar);
        args.putString(KEY_STYLE_TYPE, styleType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is made without newInstance, which leaves
        // backgroundType at 0 (white rows).
        Bundle args = getArguments();
        if (args != null) {
            backgroundType = args.getInt(KEY_BACKGROUND_TYPE, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_fragment_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.sticker_group_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new ShopStickerAdapter(requireContext(), Glide.with(this));
        // Only 1 selects black rows; any other value, e.g. 2, falls back to 0.
        adapter.backgroundStyle = backgroundType == 1 ? 1 : 0;
        // When the host activity is not a StickerSelectListener, no listener is set here.
        if (requireActivity() instanceof StickerSelectListener) {
            adapter.listener = (StickerSelectListener) requireActivity();
        }
        recyclerView.setAdapter(adapter);

        MaterialDaoImpl dao = (MaterialDaoImpl) DownloadDbManager.getInstance(requireContext()).getDao();
        // The SQL has no bind parameters, hence the count of 0.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup ORDER BY shopPosition", 0);
        // Room re-runs GroupAllListCallable whenever its invalidation tracker reports a change to
        // StickerGroup while the LiveData is observed; false means the query runs outside a
        // transaction.
        LiveData<List<SpliceLayout>> groups = dao.database.getInvalidationTracker()
                .createLiveData(new String[]{"StickerGroup"}, false, new GroupAllListCallable(dao, query));
        // Tied to the view's lifecycle, so updates stop once the view is destroyed and never reach
        // an adapter from an old view.
        groups.observe(getViewLifecycleOwner(), list -> {
            // Each update swaps in the new list and redraws every row, with no diffing.
            adapter.items = list;
            adapter.notifyDataSetChanged();
        });
    }
}
