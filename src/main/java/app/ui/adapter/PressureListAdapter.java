/*
 * Lists pressure options by name in a ListView and gives the row at selectedIndex a different text
 * color. The selection is by position: setPressures sets the list and the index together,
 * setSelectedIndex moves only the index, and both redraw the list.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.model.dao.ModelExtBean;

import java.util.List;

/**
 压力列表适配器
 */

public class PressureListAdapter extends BaseAdapter{
    public Context context;
    public List<ModelExtBean.Pressure> pressures;
    /**
     * The default of 0 highlights the first row; a value outside 0 to count-1 highlights no row.
     */
    public int selectedIndex = 0;

    public PressureListAdapter(Context context){
        this.context = context;
    }

    public void setPressures(List<ModelExtBean.Pressure> pressures, int selectedIndex) {
        this.pressures = pressures;
        // Setting the index together with the list makes it refer to the new list in a single
        // redraw.
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pressures == null ? 0 : pressures.size();
    }

    @Override
    public Object getItem(int position) {
        return pressures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelExtBean.Pressure pressure = pressures.get(position);
        PressureViewHolder holder;
        if (convertView == null){
            convertView = View.inflate(context, R.layout.item_pressure, null);
            holder = new PressureViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (PressureViewHolder) convertView.getTag();
        }
        // Both branches set a color, because a recycled row could otherwise keep the highlight.
        if (selectedIndex == position){
            holder.nameText.setTextColor(context.getResources().getColor(R.color.pressure_selected));
        }else{
            holder.nameText.setTextColor(context.getResources().getColor(R.color.pressure_normal));
        }
        holder.nameText.setText(pressure.getName());
        return convertView;
    }

    public static class PressureViewHolder{
        public TextView nameText;
        public PressureViewHolder(View view){
            this.nameText = view.findViewById(R.id.tv_pressure_name);
        }
    }
}
