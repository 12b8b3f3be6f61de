/*
 * Shows a row of options in a RecyclerView, each identified by an integer from items; that integer
 * forms the key "advance_make_<n>", which is used to look up both the label text and an image
 * through StrUtils. onCreateViewHolder makes this adapter the click listener of every item view
 * and splits the parent width evenly across the items. onBindViewHolder stores the position in the
 * view's tag, and onClick reads that tag back to report the tapped position to the
 * ItemClickListener. The highlighted item is held in selectedPosition and redrawn through
 * setSelectedPosition.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.welritec.mojie.R;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.view.AutoFitTextView;

import java.util.ArrayList;
import java.util.List;

/**
 高级制作适配器
 */

public class AdvanceMakeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    public Context context;
    public List<Integer> items;
    public ItemClickListener itemClickListener;
    /**
     * -1 matches no position, so no item uses the selected color until setSelectedPosition is
     * called.
     */
    public int selectedPosition = -1;

    public AdvanceMakeAdapter(Context context, List<Integer> items){
        this.context = context;
        this.items = items;
    }

    public interface ItemClickListener{
        void onItemClick(View itemView, int position);
    }

    /**
     * Returns a new list holding 0 and then 2, which can be passed as items so that the keys
     * advance_make_0 and advance_make_2 are shown.
     */
    public static List<Integer> defaultPositions(){
        List<Integer> positions = new ArrayList<>();
        positions.add(0);
        positions.add(2);
        return positions;
    }

    public void setOnItemClickListener(ItemClickListener listener){
        this.itemClickListener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinding every item lets both the previously selected item and the newly selected one
        // get their colors updated.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MakeViewHolder makeViewHolder = (MakeViewHolder) holder;
        makeViewHolder.textView.setText(StrUtils.getLanguage("advance_make_" + items.get(position)));

        String field = "advance_make_" + items.get(position);
        // A result of 0 means no image was found for the key, so the load is skipped and the
        // ImageView keeps whatever a reused holder last showed.
        int res = StrUtils.getImageByField(field);
        if (res != 0){
            Glide.with(context).load(res)
                    .into(makeViewHolder.imageView);
        }


        // The color is set in both branches because holders are reused; setting only the selected
        // case would leave a recycled view highlighted.
        if (selectedPosition == position) {
            makeViewHolder.textView.setTextColor(context.getResources().getColor(R.color.advance_make_selected));
        } else {
            makeViewHolder.textView.setTextColor(context.getResources().getColor(R.color.advance_make_normal));
        }



        // onClick casts this tag back to Integer to get the tapped position.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        if (items != null){
            itemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_advance_make, parent, false);
        view.setOnClickListener(this);
        RecyclerView.ViewHolder viewHolder = new MakeViewHolder(view);
        int parWidth = parent.getWidth();
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        // Each item gets an equal share of the parent width, so a 900 px parent with 2 items gives
        // 450 px per item.
        layoutParams.width = parWidth / items.size();
        return viewHolder;
    }

    public static class MakeViewHolder extends RecyclerView.ViewHolder{
        public AutoFitTextView textView;
        public ImageView imageView;
        public MakeViewHolder(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.tv_advance_make);
            this.imageView = itemView.findViewById(R.id.iv_advance_make);
        }


    }
}
