/*
 * Lists storage folders by file name, each with a checkbox for choosing one folder and a row tap
 * that moves into that folder in the StorageActivity acting as listener. Each checkbox's tag
 * carries its row's name, and selectedPath, which stores that name rather than the full path,
 * decides which box is checked on bind. A row tap looks the position up in the activity's
 * pathList, not in this adapter's items. It pushes the folder onto the history, updates the path
 * bar, scrolls it and loads the folder's contents.
 */
package editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.activity.StorageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StorageListAdapter extends RecyclerView.Adapter<StorageListAdapter.StorageViewHolder> {
    public String selectedPath = null;
    public int tintColor;
    public Context context;
    public LayoutInflater inflater;
    public StorageSelectListener listener;
    public ArrayList<String> items = new ArrayList<>();
    /**
     * Read once in each holder's constructor, so it must be set before holders are created. A null
     * theme counts as non-default, so the tinted styling is applied.
     */
    public String theme;

    public StorageListAdapter(Context context, List<String> items) {
        this.context = context;
        // A null or empty list leaves items empty, so the adapter shows no rows.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        }
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(StorageViewHolder holder, int position) {
        String path = items.get(position);
        File file = new File(path);
        // getName keeps only the last path segment, so /storage/emulated/0/DCIM shows as DCIM, and
        // two folders sharing a last segment share the checked state.
        String name = file.getName();
        // setChecked fires the change listener when the state flips, so a bind can run it; the tag
        // is set first so the listener reads this row's name.
        holder.checkBox.setTag(name);
        holder.nameView.setText(name);
        if (selectedPath != null && selectedPath.equals(name)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    @Override
    public StorageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.editor_dialog_storage_list_item, parent, false);
        return new StorageViewHolder(layout);
    }



    public final class StorageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView iconView;
        public TextView nameView;
        public CheckBox checkBox;

        public StorageViewHolder(View itemView) {
            super(itemView);
            iconView = (AppCompatImageView) itemView.findViewById(R.id.iv_storage_list_icon);
            nameView = (TextView) itemView.findViewById(R.id.storage_list_item_text);
            checkBox = (CheckBox) itemView.findViewById(R.id.storage_list_item_checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // With no listener set, taps on the box change neither selectedPath nor
                    // anything in the activity.
                    if (listener != null) {
                        String path = (String) compoundButton.getTag();
                        // Checking makes this row's name the selection, while unchecking clears
                        // the selection only if it still holds this row's name.
                        if (isChecked) {
                            selectedPath = path;
                        } else {
                            if (selectedPath != null && selectedPath.equals(path)) {
                                selectedPath = null;
                            }
                        }
                        // True only after a check, so unchecking never notifies the activity.
                        if (selectedPath != null && selectedPath.equals(path)) {
                            getLayoutPosition();
                            ((StorageActivity) listener).onStorageSelected();
                        }
                    }
                }
            });
            itemView.setOnClickListener(this);
            // Runs once at holder creation, so later changes to theme or tintColor reach only
            // holders created afterwards.
            if (!"default".equals(theme) && context != null) {
                nameView.setTextColor(tintColor);
                iconView.setColorFilter(tintColor);
                checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.editor_pref_checkbox_white));
            }
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position indexes activity.pathList, which must list the folders in the same
                // order as items for the tap to open the right one.
                int position = getLayoutPosition();
                StorageActivity activity = (StorageActivity) listener;
                ArrayList<String> paths = activity.pathList;
                // open the clicked folder and record it in the path history
                if (paths != null && position >= 0 && position < paths.size()) {
                    activity.currentPath = activity.pathList.get(position);
                    activity.pathHistory.add(activity.currentPath);
                    // pathDepth counts the folders entered and doubles as the scroll target of the
                    // path bar.
                    activity.pathDepth++;
                    activity.pathAdapter.setPath(activity.currentPath);
                    activity.pathRecyclerView.scrollToPosition(activity.pathDepth);
                    activity.loadPath(activity.currentPath);
                    TextView pathTextView = activity.pathTextView;
                    String currentPath = activity.currentPath;
                    // Example: with rootPath /storage/emulated/0, the folder
                    // /storage/emulated/0/DCIM is shown as /sdcard/DCIM; replace swaps every
                    // occurrence of rootPath, not only a leading one.
                    pathTextView.setText(currentPath.replace(activity.rootPath, "/sdcard"));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    /**
     * Declares no methods; the adapter casts the object to StorageActivity.
     */
    public interface StorageSelectListener {
    }
}
