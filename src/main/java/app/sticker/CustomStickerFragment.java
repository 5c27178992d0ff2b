/*
 * Shows the user's own stickers in a four-column grid and lets them add new ones from a photo. A
 * background task lists the files in the stickerCustom folder under the pictures storage path,
 * keeps only images of the accepted formats, sorts them with LastModifiedComparator and puts an
 * add tile first. The add tile starts a picker with request 3, and the first returned path goes to
 * a cutout dialog. A tapped sticker is passed to the hosting activity through FragmentNavigator.
 * customStickers, isSelectMode and isTouchHandled are shared with ListTouchListener, which ends
 * select mode on a touch release.
 */
package app.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.stickershop.R;
import com.fenvaro.lib.photos.stickershop.view.StickerRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.action.ActionLauncher;
import app.database.entity.GroupLayout;
import app.dialog.CutoutDialogFragment;
import app.fragment.callback.FragmentNavigator;
import app.service.ServiceHandle;
import app.service.ServiceProvider;
import app.sticker.adapter.CustomStickerAdapter;
import app.sticker.model.CustomStickerItem;
import app.util.ArrayUtils;
import app.util2.ImageFormats;
import app.util2.LastModifiedComparator;
import app.util2.ShopUtils;

public class CustomStickerFragment extends Fragment implements CustomStickerAdapter.CustomStickerListener{


    /**
     * Glide is bound to this fragment in onViewCreated, so its requests follow the fragment's
     * lifecycle, and it is passed to the adapter.
     */
    public RequestManager glide;
    public  StickerRecyclerView recyclerView;
    public CustomStickerAdapter adapter;
    /**
     * Set only when the hosting activity implements FragmentNavigator; while it is null,
     * onStickerSelected does nothing.
     */
    public FragmentNavigator callback;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 3, the one onAddSticker starts, is handled; a cancelled result or one
        // without data is ignored.
        if(resultCode == Activity.RESULT_OK && data != null && requestCode == 3) {
            List<String> paths = data.getStringArrayListExtra("key-select-paths");
            // Only the first path is used, so the list is expected to hold at least one entry.
            if(paths != null) {
                CutoutDialogFragment dialog = new CutoutDialogFragment();
                Bundle args = new Bundle();
                // The save name matches the folder name LoadStickersTask lists.
                args.putInt("SaveType", 3);
                args.putString("SaveName", "stickerCustom");
                dialog.setArguments(args);
                // show() commits its transaction without running it at once, so imagePath and
                // listener, assigned just after, are in place before the dialog's own lifecycle
                // starts.
                dialog.show(getParentFragmentManager(), "CutoutDialogFragment");
                dialog.imagePath = paths.get(0);
                dialog.listener = new CutoutDialogFragment.CutoutDialogListener(){
                };
            }
        }

    }

    /**
     * Holds CustomStickerItem entries, with the add tile at index 0 after a load; the adapter,
     * setItemsSelectable and ListTouchListener all use this same list.
     */
    public ArrayList customStickers = new ArrayList();
    /**
     * Both flags are read and cleared by ListTouchListener when a touch is released on the grid.
     */
    public boolean isSelectMode = false;
    public boolean isTouchHandled = false;
    /**
     * Replaced in onCreate from key_type_style, so missing arguments give null; null and every
     * value but "default" give the white background in onViewCreated.
     */
    public String styleType = "default";
    /**
     * A bundle without key_dark_color gives 0 from getInt, not BLACK.
     */
    public int darkColor = Color.BLACK;

    /**
     * Loads the entries in the background, then refills customStickers on the main thread and
     * hands the same list to the adapter.
     */
    public final class LoadStickersTask extends AsyncTask<String, Void, List<CustomStickerItem>> {

        @Override
        public final List<CustomStickerItem> doInBackground(String... strings) {
            // A fresh list keeps repeated loads from duplicating entries.
            ArrayList<CustomStickerItem> items = new ArrayList<CustomStickerItem>();

            // The folder is the storage path ShopUtils returns for the pictures directory with
            // /stickerCustom appended.
            String stickerPath = ShopUtils.getStoragePath(getActivity(), Environment.DIRECTORY_PICTURES) + "/stickerCustom";

            if (!TextUtils.isEmpty(stickerPath)) {
                File parentFolder = new File(stickerPath);
                ArrayList<File> files = new ArrayList<File>();

                // A missing folder or one with no entries still yields a list holding only the add
                // tile.
                if (parentFolder.exists()) {
                    File[] listFiles = parentFolder.listFiles();

                    if (listFiles != null && listFiles.length > 0) {
                        for (File f : listFiles) {
                            files.add(f);
                        }

                        // The entries are copied into a list so that they can be sorted; the grid
                        // shows them in this order, after the add tile.
                        Collections.sort(files, new LastModifiedComparator());
                        for (File f : files) {
                            // Empty files, and entries deleted after the listing, are skipped.
                            if (f != null && f.exists() && f.length() > 0) {
                                String path = f.getPath();
                                // look up the format by the upper-cased file extension
                                int lastIndexOf = path.lastIndexOf(".");
                                ImageFormats.ImageFormat format;
                                if (lastIndexOf < 0) {
                                    format = null;
                                } else {
                                    // For example, ".../cat.png" gives the key "PNG", while a path
                                    // with no dot at all gets no format.
                                    format = ImageFormats.formats.get(path.substring(lastIndexOf + 1).toUpperCase());
                                }
                                // Only formats with a formatCode from 31 to 35 inclusive become
                                // stickers; an unknown extension gives null and is skipped.
                                boolean mime = format != null && format.formatCode >= 31 && format.formatCode <= 35;
                                if (mime) {
                                    CustomStickerItem item = new CustomStickerItem();
                                    item.path = f.getPath();
                                    item.selected = false;
                                    items.add(item);
                                }
                            }
                        }
                    }
                }
            }

            // The add tile gets an icon resource and no path, and it is inserted at index 0 so
            // that it comes before every file.
            CustomStickerItem item = new CustomStickerItem();
            item.iconRes = R.drawable.sticker_add;
            item.selected = false;
            items.add(0, item);

            return items;
        }

        @Override
        public final void onPostExecute(List<CustomStickerItem> list) {
            super.onPostExecute(list);
            // The entries are copied into customStickers, so the adapter, setItemsSelectable and
            // ListTouchListener all act on the same list.
            if (list != null) {
                customStickers.clear();
                customStickers.addAll(list);
                adapter.setItems(customStickers);
            }
        }
    }

    /** Picks one photo (request 3), which onActivityResult hands to the cutout dialog. */
    @Override
    public void onAddSticker() {
        ServiceProvider provider = ArrayUtils.getServiceProvider();
        ServiceHandle handle = provider != null ? provider.getHandle() : null;
        // Nothing happens unless a provider exists, its handle is an ActionLauncher and the
        // fragment is attached; the result comes back to onActivityResult.
        if (handle instanceof ActionLauncher && getActivity() != null) {
            ((ActionLauncher) handle).launch(getActivity(), this, 3);
        }
    }

    /** The sticker goes to the host as a picked photo's sticker does (kind 2, from its file). */
    @Override
    public void onStickerSelected(String path) {
        if (callback != null) {
            // The id 0 and the name "sticker" are fixed, and the path is given both to the
            // constructor and to localPath.
            GroupLayout sticker = new GroupLayout(0L, "sticker", path);
            sticker.type = 2;
            sticker.localPath = path;
            // Position 0 is reported whichever grid cell was tapped.
            callback.onItemSelected(sticker, 0);
        }
    }

    /**
     * Writes the given value into every item's selected flag; ListTouchListener passes false to
     * clear all selections before it redraws.
     */
    public final void setItemsSelectable(boolean selectable) {
        if (customStickers != null) {
            for (Object item : customStickers) {
                ((CustomStickerItem) item).selected = selectable;
            }
        }
    }

    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, the field defaults above stay in place.
        Bundle g = getArguments();
        if (g != null) {
            String groupName = g.getString("groupName");
            styleType = g.getString("key_type_style");

            darkColor = g.getInt("key_dark_color");
            int brightColor = g.getInt("key_bright_color");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_fragment_custon_layout, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (StickerRecyclerView) view.findViewById(R.id.sticker_custom_recycler);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof FragmentNavigator) {
                callback = (FragmentNavigator) activity;
            }
        }

        glide = Glide.with(this);

        // The grid has four columns.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(manager);

        adapter = new CustomStickerAdapter(getActivity(), glide);
        recyclerView.setAdapter(adapter);
        // The listener, style and colour are set before the load task starts, so the first items
        // are drawn with them.
        CustomStickerAdapter customStickerAdapter = adapter;
        customStickerAdapter.listener = this;
        customStickerAdapter.style = styleType;
        customStickerAdapter.color = darkColor;

        // A touch released on the grid ends select mode; see ListTouchListener.
        recyclerView.setOnTouchListener(new ListTouchListener(this));
        // The task starts only after the adapter exists, because onPostExecute calls
        // adapter.setItems.
        new LoadStickersTask().execute();
        if (!"default".equals(styleType)) {
            int bgColor = getResources().getColor(R.color.sticker_default_white_bg);
            recyclerView.setBackgroundColor(bgColor);
        }
    }

}
