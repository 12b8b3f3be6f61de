/*
 * Lists languages by name in a ListView and gives a distinct text color to the one whose code
 * equals selectedLanguage. The selection is stored in a public field, and setLanguages replaces
 * the list and redraws it. Views are reused through a holder kept in the tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.model.dao.DicBean.Language;

import java.util.List;

/**
 语言列表适配器
 */

public class LanguageListAdapter extends BaseAdapter{

    public Context context;
    public List<Language> languages;
    /**
     * Compared with each Language.getLanguage() value, not with the shown name; a direct change is
     * only drawn when rows are next bound.
     */
    public String selectedLanguage;

    /**
     * The selection is given here; the adapter never changes it (the top-level LanguageActivity sets it on a tap).
     */
    public LanguageListAdapter(Context context, String selectedLanguage){
        this.context = context;
        this.selectedLanguage = selectedLanguage;
    }

    public void setLanguages(List<Language> languages) {
        this.languages = languages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return languages == null ? 0 : languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Language language = languages.get(position);
        LanguageViewHolder holder;
        if (convertView == null){
            convertView = View.inflate(context, R.layout.item_language, null);
            holder = new LanguageViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (LanguageViewHolder) convertView.getTag();
        }
        holder.nameText.setText(language.getName());
        // getLanguage() must be non-null because equals is called on it; if selectedLanguage is
        // null, every row uses the normal color.
        if (language.getLanguage().equals(selectedLanguage)){
            // Both branches set a color, because a recycled row could otherwise keep the
            // highlight.
            holder.nameText.setTextColor(context.getResources().getColor(R.color.language_selected));
        }else{
            holder.nameText.setTextColor(context.getResources().getColor(R.color.language_normal));
        }
        return convertView;
    }

    public static class LanguageViewHolder{
        public TextView nameText;
        public LanguageViewHolder(View view){
            this.nameText = view.findViewById(R.id.tv_language_name);
        }
    }
}
