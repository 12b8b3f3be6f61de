/*
 * Shows a grid of photo slots from a list of local file paths. An empty path is drawn as an add
 * cell, and a filled one as a centre-cropped image with a delete button. Binding picks the cell's
 * look from the path and wires the item and delete views to the single OnPhotoActionListener,
 * which receives the slot's position. The list itself belongs to the caller and is edited by the
 * caller, who hands it in again through setData.
 */
package app.common.ui.list.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welritec.mojie.R;

import java.util.List;

/**
 照片列表适配器
 */

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    public Context context;
    /**
     * One local file path per slot; an empty path is a slot without a photo, shown as the add cell.
     */
    public List<String> photos;
    public OnPhotoActionListener photoActionListener;

    /**
     * Item clicks come from both filled cells and add cells, so the receiver tells them apart by
     * the path at that position.
     */
    public interface OnPhotoActionListener {
        void onItemClick(View view, int position);

        void onDeleteClick(int position);
    }

    public PhotoAdapter(Context context, List<String> photos) {
        this.context = context;
        this.photos = photos;
    }

    public void setOnPhotoActionListener(OnPhotoActionListener listener) {
        this.photoActionListener = listener;
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws every cell.
     */
    public void setData(List<String> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing instead of failing.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        String path = photos.get(position);
        if (TextUtils.isEmpty(path)) {
            // A recycled cell may still hold an earlier photo, so the image is cleared before the
            // add state is shown.
            holder.photoView.setImageDrawable(null);
            holder.addView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.addView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
            // A retaken photo is written to the same path, so the caches are skipped to show the
            // new file.
            Glide.with(context)
                    .load(path)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .into(holder.photoView);
        }
        // The position is fixed when the cell is bound, but the listener is looked up on each
        // click, so it may be set after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoActionListener != null) {
                    photoActionListener.onItemClick(v, position);
                }
            }
        });
        // The delete view is visible only on filled slots, so this fires only for them.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoActionListener != null) {
                    photoActionListener.onDeleteClick(position);
                }
            }
        });
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public ImageView addView;
        public ImageView deleteView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            this.photoView = itemView.findViewById(R.id.iv_photo_item);
            this.addView = itemView.findViewById(R.id.iv_photo_add);
            this.deleteView = itemView.findViewById(R.id.iv_photo_delete);
        }
    }
}
