/*
 * Feeds a ListView with one ColorfilmView per FilmSection, passing the whole section object to the
 * view's setData. Rows are reused through a holder kept in the view tag, and setSections replaces
 * the list and redraws it.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritec.mojie.model.dao.FilmSectionBean;
import com.welritec.mojie.view.ColorfilmView;

import java.util.List;

/**
 胶片截面适配器
 */

public class FilmSectionAdapter extends BaseAdapter{

    public Context context;
    public List<FilmSectionBean.FilmSection> sections;

    public FilmSectionAdapter(Context context){
        this.context = context;
    }

    public void setSections(List<FilmSectionBean.FilmSection> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return sections == null ? 0 : sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilmSectionBean.FilmSection section = sections.get(position);
        FilmSectionViewHolder holder;
        if (convertView == null){
            convertView = View.inflate(context, 2131427426, null);
            holder = new FilmSectionViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (FilmSectionViewHolder) convertView.getTag();
        }
        // setData runs on every bind, recycled rows included, so each row shows its current
        // section rather than the one it was created for.
        holder.colorfilmView.setData(section);


        return convertView;
    }

    public static class FilmSectionViewHolder{

        public ColorfilmView colorfilmView;
        public FilmSectionViewHolder(View itemView){
            this.colorfilmView = itemView.findViewById(2131230860);
        }
    }
}
