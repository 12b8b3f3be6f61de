/*
 * Binds CommodityBean.Commodity items to RecyclerView cards that show a name and a banner image,
 * which Glide loads from a URL built by StrUtils.formatUrl. Each item view is sized to one third
 * of the parent width when it is created and carries its position in its tag during binding. Taps
 * go through this adapter's onClick to the CommodityClickListener. setCommodities swaps the list
 * and redraws every item.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.welritec.mojie.model.dao.CommodityBean;
import com.welritec.mojie.utils.StrUtils;

import java.util.List;

/**
 商品列表适配器
 */

public class CommodityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    public Context context;
    public List<CommodityBean.Commodity> commodities;
    /**
     * onClick calls this whenever the list is non-null, so it needs to be set through
     * setOnItemClickListener before items are tapped.
     */
    public CommodityClickListener itemClickListener;

    public CommodityListAdapter(Context context, List<CommodityBean.Commodity> commodities){
        this.context = context;
        this.commodities = commodities;
    }

    public void setCommodities(List<CommodityBean.Commodity> commodities) {
        this.commodities = commodities;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(CommodityClickListener listener){
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return commodities != null ? commodities.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommodityBean.Commodity commodity = commodities.get(position);
        CommodityViewHolder viewHolder = (CommodityViewHolder) holder;
        viewHolder.nameText.setText(commodity.getName());
        // getBanner_img must not be null, because contains is called on it.
        String bannerImage = commodity.getBanner_img();
        // 多张图片以","分隔时只取第一张
        if (bannerImage.contains(",")){
            bannerImage = bannerImage.split(",")[0];
        }
        String url = StrUtils.formatUrl(bannerImage);
        Glide.with(context)
                .load(url)
                .into(viewHolder.bannerImage);

        // onClick reads this tag back as the item's position.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        if (commodities != null){
            itemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131427429, parent, false);
        view.setOnClickListener(this);
        RecyclerView.ViewHolder viewHolder = new CommodityViewHolder(view);
        int parWidth = parent.getWidth();
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        // A parent that has not been measured reports width 0, so the screen width is used instead.
        if (parWidth == 0) {
            parWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        // Three items fill the width, so a 1080 px parent gives 360 px per item.
        layoutParams.width = parWidth / 3;
        return viewHolder;
    }

    public static class CommodityViewHolder extends RecyclerView.ViewHolder{

        public TextView nameText;
        public ImageView bannerImage;

        public CommodityViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(2131231485);
            this.bannerImage = itemView.findViewById(2131231011);
        }
    }

    /**
     * Receives the tapped item view and the adapter position taken from its tag.
     */
    public interface CommodityClickListener{
        void onItemClick(View itemView, int position);
    }
}
