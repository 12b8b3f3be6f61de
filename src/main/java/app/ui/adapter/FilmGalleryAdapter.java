/*
 * Shows a film section's gallery images in a RecyclerView, using Glide to load each entry's flat
 * image URL into a RadiusImageView. Item views are sized when they are created, taking the parent
 * width and a fixed ratio of height to width. Taps go through this adapter's onClick, which reads
 * the bound position from the view tag and passes it to the GalleryClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.welritec.mojie.model.dao.FilmSectionBean;
import com.welritec.mojie.utils.DisplayUtils;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.view.RadiusImageView;

import java.util.List;

/**
 胶片画廊适配器
 */

public class FilmGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    public Context context;
    public List<FilmSectionBean.FilmSection.Gallery> galleries;

    /**
     * onClick calls this whenever the list is non-null, so it needs to be set before items are
     * tapped.
     */
    public GalleryClickListener itemClickListener;

    public interface GalleryClickListener{
        void onItemClick(View itemView, int position);
    }

    public FilmGalleryAdapter(Context context, List<FilmSectionBean.FilmSection.Gallery> galleries){
        this.context = context;
        this.galleries = galleries;
    }

    public void setGalleries(List<FilmSectionBean.FilmSection.Gallery> galleries) {
        this.galleries = galleries;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(GalleryClickListener listener){
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return galleries != null ? galleries.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String url = StrUtils.formatUrl(galleries.get(position).getFlat_img());

        Glide.with(context)
                .load(url)
                .into(((GalleryViewHolder)holder).imageView);

        // onClick reads this tag back as the item's position.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        if (galleries != null){
            itemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131427423, parent, false);
        view.setOnClickListener(this);
        RecyclerView.ViewHolder viewHolder = new GalleryViewHolder(view);
        int parWidth = parent.getWidth();
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        // When the parent reports a width of 0, 80 dp converted to pixels by DisplayUtils is used,
        // so the item still gets a nonzero size.
        if (parWidth == 0) {
            parWidth = DisplayUtils.dip2px(context, 80);
        }
        // Each item takes the whole parent width, not a share of it.
        layoutParams.width = parWidth;
        // Multiplying before dividing keeps integer precision: a width of 1217 px gives a height
        // of 2361 px, and a width of 100 px gives 236100 / 1217, which rounds down to 194 px.
        layoutParams.height = parWidth * 2361 / 1217;
        return viewHolder;
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder{

        public RadiusImageView imageView;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(2131230996);
        }
    }
}
