/*
 * Shows PaintConfig stroke previews in a RecyclerView, with each row one sixth of the display
 * width. Each preview is loaded by strokeId through a Glide RequestBuilder supplied by the caller.
 * The row at selectedPosition is marked selected and shows its border. setSelectedPosition moves
 * that mark and refreshes both rows. A click only reports its position to the listener, so the
 * selection changes only when the caller calls setSelectedPosition.
 */
package editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.editor.R;

import app.brush.PaintConfig;

import java.util.ArrayList;

public final class StrokeAdapter extends RecyclerView.Adapter {

   public LayoutInflater inflater;
   /**
    * Request configured by the caller; each bind only calls load with one stroke's strokeId.
    */
   public RequestBuilder glideManager;
   public ArrayList strokes = new ArrayList<>();
   public int selectedPosition = 0;
   public int previousPosition = 0;
   public int itemWidth;
   public StrokeListener listener;

   public StrokeAdapter(Context context, RequestBuilder glideManager) {
      this.inflater = LayoutInflater.from(context);
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics dm = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(dm);
      // Row width in pixels; e.g. a 1080 px wide display gives rows 180 px wide.
      this.itemWidth = dm.widthPixels / 6;
      this.glideManager = glideManager;
   }

   @Override
   public int getItemCount() {
      if (this.strokes != null && this.strokes.size() > 0) {
         return this.strokes.size();
      }
      return 0;
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = inflater.inflate(R.layout.editor_adapter_stroke, parent, false);
      view.getLayoutParams().width = this.itemWidth;
      return new StrokeViewHolder(view);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      StrokeViewHolder strokeViewHolder = (StrokeViewHolder) holder;
      // Elements of strokes are cast to PaintConfig here.
      RequestBuilder glideRequest = this.glideManager.load(((PaintConfig) strokes.get(position)).strokeId);
      glideRequest.into(strokeViewHolder.strokeImage);
      if (position == this.selectedPosition) {
         strokeViewHolder.strokeImage.setSelected(true);
         strokeViewHolder.borderImage.setVisibility(View.VISIBLE);
      } else {
         strokeViewHolder.strokeImage.setSelected(false);
         // INVISIBLE keeps the border's layout space, so selected and unselected rows measure the
         // same.
         strokeViewHolder.borderImage.setVisibility(View.INVISIBLE);
      }
      // Records the current selection after each bind.
      this.previousPosition = this.selectedPosition;
   }

   /**
    * Refreshes the new row and then the old one; when both positions are equal, both calls target
    * the same row.
    */
   public void setSelectedPosition(int position) {
      this.previousPosition = this.selectedPosition;
      this.selectedPosition = position;
      notifyItemChanged(position);
      notifyItemChanged(this.previousPosition);
   }

   public interface StrokeListener {
      void onItemClick(int position);
   }

   public final class StrokeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

      public AppCompatImageView strokeImage;
      public AppCompatImageView borderImage;

      public StrokeViewHolder(View view) {
         super(view);
         strokeImage = view.findViewById(R.id.stroke_adapter_show);
         borderImage = view.findViewById(R.id.stroke_adapter_border);
         RelativeLayout relativeLayout = view.findViewById(R.id.rl_stroke_adapter);
         AppCompatImageView imageView = view.findViewById(R.id.stroke_adapter_null);
         view.setOnClickListener(this);
      }

      @Override
      public void onClick(View view) {
         int position = getAdapterPosition();
         if (position != -1) {
            if (listener != null) {
               listener.onItemClick(position);
            }
         }
      }
   }
}
