/*
 * Shows the stickers of one group in a four-column grid. onCreate reads the group name from the
 * arguments and gets a Glide request manager. onViewCreated builds the adapter, lets a host that
 * is a FragmentNavigator receive its events, and subscribes to a Room LiveData. That LiveData
 * reruns a query for stickers with the group name whenever the Sticker table changes, and
 * StickerListObserver pushes each result into the adapter.
 */
package app.sticker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.stickershop.R;

import app.database.dao.MaterialDaoImpl;
import app.database.dao.RecentClickListCallable;
import app.database.dao.StickerViewModel;
import androidx.room.RoomSQLiteQuery;
import app.fragment.callback.FragmentNavigator;
import app.sticker.adapter.StickerItemAdapter;

/**
 * GROUP STICKER
 */
public class StickerGroupFragment extends Fragment {

    public String groupName;
    public RequestManager requestManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, groupName stays null and the query below binds NULL.
        if (getArguments() != null) {
            groupName = getArguments().getString("groupName");
        }
        // Glide.with(this) ties image requests to this fragment's lifecycle, so they stop when it
        // is destroyed.
        requestManager = Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_fragment_show_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.sticker_show_list);
        Context context = getContext();
        if (context != null) {
            // Without a context no layout manager is set, and the RecyclerView then lays out no
            // items.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        }

        StickerItemAdapter adapter = new StickerItemAdapter(context,requestManager);
        recyclerView.setAdapter(adapter);

        Activity activity = getActivity();

        if (activity != null) {
            if (activity instanceof FragmentNavigator) {
                adapter.listener = (FragmentNavigator) activity;
            }
            // create builds a new StickerViewModel each time instead of fetching one kept in a
            // ViewModelStore.
            StickerViewModel viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(StickerViewModel.class);
            String groupName = this.groupName;
            MaterialDaoImpl dao = (MaterialDaoImpl) viewModel.getDatabase();
            // The query has one argument slot. SQL NULL never equals a column value, so a null
            // group name yields an empty list rather than an error.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Sticker WHERE groupName = ?", 1);
            if (groupName == null) {
                query.bindNull(1);
            } else {
                query.bindString(1, groupName);
            }
            StickerListObserver observer = new StickerListObserver(recyclerView, adapter);
            // createLiveData reruns RecentClickListCallable whenever the Sticker table is
            // invalidated, and false means the query does not run in a transaction. Observing with
            // the view lifecycle owner stops delivery once the view is destroyed.
            dao.database.getInvalidationTracker().createLiveData(new String[]{"Sticker"}, false, new RecentClickListCallable(dao, query)).observe(getViewLifecycleOwner(), observer);
        }
    }
}
