/*
 * Supplies ListView rows for articles and reuses row views through a holder kept in each view's
 * tag. A row shows the title and the author's nickname or, for the marker entry, only the "no
 * more" text. Taps and long presses on real rows go, with their position, to one
 * OnItemClickListener. setData swaps in the caller's list and redraws.
 */
package app.ui.common.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.model.dao.PublishBean;
import com.welritec.mojie.utils.StrUtils;

import java.util.List;

/**
 我的文章列表适配器
 */

public class ArticleAdapter extends BaseAdapter {

    public Context context;
    public List<PublishBean> articles;
    public OnItemClickListener itemClickListener;

    /**
     * onItemLongClick also gets the pressed row view, while onItemClick gets only the position.
     */
    public interface OnItemClickListener {
        void onItemLongClick(View v, int position);

        void onItemClick(int position);
    }

    /**
     * Kept in the row view's tag so recycled rows skip findViewById.
     */
    public static class ArticleViewHolder {
        public LinearLayout contentLayout; // 文章内容
        public TextView titleText; // 标题
        public TextView nicknameText; // 作者
        public TextView footerText; // 没有更多

        public ArticleViewHolder(View itemView) {
            this.contentLayout = itemView.findViewById(R.id.ll_article_content);
            this.titleText = itemView.findViewById(R.id.tv_article_title);
            this.nicknameText = itemView.findViewById(R.id.tv_article_nickname);
            this.footerText = itemView.findViewById(R.id.tv_article_footer);
        }
    }

    public ArticleAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Keeps the caller's list itself; a null list shows as empty.
     */
    public void setData(List<PublishBean> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return articles == null ? 0 : articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not article ids.
        return position;
    }

    /**
     * An entry with id -1 is the "no more" footer: it shows only the footer text and takes no
     * long press.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PublishBean article = articles.get(position);
        ArticleViewHolder holder;
        // A new row is inflated only when the ListView offers none to reuse.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_article, null);
            holder = new ArticleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ArticleViewHolder) convertView.getTag();
        }
        // The id is compared as a number here, unlike the string id of messages.
        if (article.getId() == -1) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.footerText.setVisibility(View.VISIBLE);
            holder.footerText.setText(StrUtils.getLanguage("no_more_data"));
            // Both listeners are cleared because a recycled row may still carry those of an
            // earlier article.
            convertView.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
            return convertView;
        }
        // Visibility is restored because the recycled row may have been the footer.
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.footerText.setVisibility(View.GONE);
        holder.titleText.setText(article.getTitle());
        holder.nicknameText.setText(article.getNickname());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(v, position);
                }
                // Returning true marks the long press as handled, so no click follows it, even
                // when no listener is set.
                return true;
            }
        });
        return convertView;
    }
}
