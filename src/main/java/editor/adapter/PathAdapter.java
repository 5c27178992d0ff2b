/*
 * Shows the segments of a slash-separated path as clickable rows. setPath splits the path, drops
 * the empty first element and rebinds the list. A tap rebuilds the path from the first segment
 * through the tapped one. Unless that path is the current one or one of two blocked storage roots,
 * the tap resets the list and makes the listener's activity record, scroll to and load the path.
 */
package editor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;

import app.editor.listeners.StorageCallback;

import java.util.Arrays;
import java.util.List;

public final class PathAdapter extends RecyclerView.Adapter {

    public List<String> pathSegments;
    /**
     * Any value other than "default" makes new holders color their text and icon with textColor.
     */
    public String rootName = "default";
    public int textColor = -1;
    public String currentPath;
    public PathListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.editor_layout_item_path, parent, false);
        return new PathViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        PathViewHolder pathViewHolder = (PathViewHolder) holder;
        String path = this.pathSegments.get(pos);
        pathViewHolder.pathText.setText(path);
    }

    @Override
    public int getItemCount() {
        return pathSegments == null ? 0 : pathSegments.size();
    }

    public void setPath(String value) {
        // The value must start with a slash, because the first split element is always dropped;
        // e.g. "/storage/emulated/0" splits to "", "storage", "emulated", "0" and keeps the last
        // three.
        String[] split = value.split("/");
        // Skip the empty segment before the leading slash
        String[] segments = new String[split.length - 1];
        for (int i = 0; i < split.length - 1; i++) {
            segments[i] = split[i + 1];
        }

        // Arrays.asList returns a fixed-size list backed by the segments array.
        this.pathSegments = Arrays.asList(segments);
        this.currentPath = value;
        notifyDataSetChanged();
    }

    public interface PathListener {
    }

    public final class PathViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView pathText;
        public ImageView pathIcon;

        public PathViewHolder(View view) {
            super(view);
            pathText = view.findViewById(R.id.tv_path);
            pathIcon = view.findViewById(R.id.iv_path);
            pathText.setOnClickListener(this);
            // The color is chosen once when the holder is created, so later changes to rootName or
            // textColor affect only newly created holders.
            if (!"default".equals(rootName)) {
                pathText.setTextColor(textColor);
                pathIcon.setColorFilter(textColor);
            } else {
                pathText.setTextColor(-1);
            }
        }

        @Override
        public void onClick(View view) {
            // Rebuild the path up to and including the clicked segment
            List<String> subList = pathSegments.subList(0, getLayoutPosition() + 1);

            // E.g. with segments storage, emulated, 0, tapping the third row rebuilds
            // "/storage/emulated/0".
            StringBuilder builder = new StringBuilder();
            for (int i2 = 0; i2 < subList.size(); i2++) {
                builder.append("/");
                builder.append(subList.get(i2));
            }
            String path = builder.toString();

            // Tapping the current path does nothing, and neither does tapping "/storage" or
            // "/storage/emulated".
            if (!path.equals(currentPath) && !"/storage/emulated".equals(path) && !"/storage".equals(path)) {
                setPath(path);
                if (listener != null) {
                    // The listener must be a StorageCallback. Its activity's path, history and
                    // depth are updated before the new path is loaded, and the recycler view
                    // scrolls to the new depth.
                    StorageCallback callback = (StorageCallback) listener;
                    callback.activity.currentPath = path;
                    callback.activity.pathHistory.add(path);
                    int depth = ++callback.activity.pathDepth;
                    callback.activity.pathRecyclerView.smoothScrollToPosition(depth);
                    callback.activity.loadPath(callback.activity.currentPath);
                }
            }
        }
    }
}
