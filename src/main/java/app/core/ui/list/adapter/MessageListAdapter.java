/*
 * Supplies ListView rows for messages and reuses each row view through a holder kept in its tag. A
 * row shows either a message's title, summary and time or, for the marker entry, only the "no
 * more" text. Clicks on the row and on its delete icon go, with the row position, to one
 * OnItemClickListener. updateList swaps in the caller's list and redraws.
 */
package app.core.ui.list.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.model.dao.MessageBean;
import com.welritec.mojie.utils.StrUtils;

import java.util.List;

/**
 消息列表适配器
 */

public class MessageListAdapter extends BaseAdapter {

    public Context context;
    public List<MessageBean.Message> messages;
    public OnItemClickListener itemClickListener;

    /**
     * onItemClick gets the row view and onDeleteClick gets the delete icon, both with the position
     * in the current list.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onDeleteClick(View view, int position);
    }

    /**
     * Kept in the row view's tag so recycled rows skip findViewById.
     */
    public static class MessageViewHolder {
        public LinearLayout contentLayout; // 消息内容
        public TextView titleText; // 标题
        public TextView contentText; // 摘要
        public TextView timeText; // 时间
        public ImageView deleteView; // 删除
        public TextView footerText; // 没有更多

        public MessageViewHolder(View itemView) {
            this.contentLayout = itemView.findViewById(R.id.ll_message_content);
            this.titleText = itemView.findViewById(R.id.tv_message_item_title);
            this.contentText = itemView.findViewById(R.id.tv_message_item_content);
            this.timeText = itemView.findViewById(R.id.tv_message_item_time);
            this.deleteView = itemView.findViewById(R.id.iv_message_delete);
            this.footerText = itemView.findViewById(R.id.tv_message_footer);
        }
    }

    /**
     * The list starts null and shows as empty until updateList is called.
     */
    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void updateList(List<MessageBean.Message> messages) {
        // The caller's list is kept as is, so changes the caller makes to it show on the next
        // notifyDataSetChanged.
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they do not stay the same when the list changes.
        return position;
    }

    /**
     * An entry with id "-1" is the "no more" footer: it shows only the footer text and has no
     * delete button. Title and summary prefer the translated text, as MessageDetailActivity does.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageBean.Message message = messages.get(position);
        MessageViewHolder holder;
        // A new row is inflated only when the ListView has none to recycle; a recycled row already
        // carries its holder.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_message, null);
            holder = new MessageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        // The id is compared as a string, so a null id is treated as a normal message.
        if ("-1".equals(message.getId())) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.footerText.setVisibility(View.VISIBLE);
            holder.footerText.setText(StrUtils.getLanguage("no_more_data"));
            // A recycled row may carry the click listener of an earlier message, so the listener
            // is removed for the footer.
            convertView.setOnClickListener(null);
            return convertView;
        }
        // Both parts are reset because a recycled row may last have shown the footer.
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.footerText.setVisibility(View.GONE);
        // For example, an empty or null translated title shows the original title, while any
        // non-empty translation takes its place.
        holder.titleText.setText(TextUtils.isEmpty(message.getTrans_title()) ? message.getTitle() : message.getTrans_title());
        holder.contentText.setText(TextUtils.isEmpty(message.getTrans_content()) ? message.getContent() : message.getTrans_content());
        holder.timeText.setText(message.getCreate_time());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        // The position is captured at bind time, and each click checks the listener again, so the
        // listener may be set later.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onDeleteClick(v, position);
                }
            }
        });
        return convertView;
    }
}
