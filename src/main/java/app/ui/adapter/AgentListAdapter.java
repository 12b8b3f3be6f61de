/*
 * Feeds a ListView with one text row per AgentBean, building the shown label from the agent's code
 * and name. Views are reused through a holder stored in the view tag, and setAgents replaces the
 * list and redraws it.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.model.dao.AgentBean;

import java.util.List;

/**
 代理列表适配器
 */

public class AgentListAdapter extends BaseAdapter{

    public Context context;
    public List<AgentBean> agents;

    public static class AgentViewHolder{
        public TextView nameText;
        public AgentViewHolder(View itemView) {
            this.nameText = itemView.findViewById(R.id.tv_agent_name);
        }
    }

    public AgentListAdapter(Context context){
        this.context = context;
    }

    public void setAgents(List<AgentBean> agents) {
        this.agents = agents;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return agents == null ? 0 : agents.size();
    }

    @Override
    public Object getItem(int position) {
        return agents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AgentBean agent = agents.get(position);
        AgentViewHolder holder;
        // A row is inflated only when no recycled view is passed in; its holder is kept in the tag
        // so that later binds skip the findViewById lookups.
        if (convertView == null){
            convertView = View.inflate(context, R.layout.item_agent, null);
            holder = new AgentViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (AgentViewHolder) convertView.getTag();
        }
        // The code is wrapped in brackets only when it is non-empty, so code "A1" with name
        // "North" shows "[A1]North", and an agent without a code shows just the name.
        String code = "";
        if (agent.getCode() != null && !TextUtils.isEmpty(agent.getCode())) {
            code = "[" + agent.getCode() + "]";
        }
        String name = code;
        if (agent.getName() != null || !TextUtils.isEmpty(agent.getName())) {
            name = code + agent.getName();
        }
        holder.nameText.setText(name);
        return convertView;
    }
}
