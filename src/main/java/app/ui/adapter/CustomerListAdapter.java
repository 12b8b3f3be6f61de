/*
 * Fills a ListView with one row per customer, showing the email, creation time, remark and an id
 * taken from the customer's app user, plus a nested ListView of that customer's devices. Each row
 * forwards taps on its detail area and on its action text to the CustomerActionListener, passing
 * the row position. For customers that have devices, getView builds a new DeviceListAdapter for
 * the nested list and then calls Utils to adjust the nested list's height from its children.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.model.dao.MyCustomerBean;
import com.welritec.mojie.utils.Utils;

import java.util.List;

/**
 客户列表适配器
 */

public class CustomerListAdapter extends BaseAdapter{

    public Context context;
    public List<MyCustomerBean.MyCustomer> customers;
    /**
     * Every bind of a row with devices creates a new instance and stores it here, so the field
     * holds only the adapter of the most recently bound such row.
     */
    public DeviceListAdapter deviceAdapter;

    public CustomerActionListener actionListener;

    public static class CustomerViewHolder{

        public TextView emailText; // 邮箱
        public TextView createTimeText; // 创建时间
        public TextView remarkText; // 备注
        public LinearLayout detailLayout; // 详情容器
        public TextView mojieIdText; // 机身码
        public ListView deviceList; // 设备列表
        public LinearLayout deviceContainer; // 设备列表容器
        public TextView actionText; // 操作按钮

        public CustomerViewHolder(View itemView) {
            this.emailText = itemView.findViewById(R.id.tv_customer_email);
            this.createTimeText = itemView.findViewById(R.id.tv_customer_create_time);
            this.remarkText = itemView.findViewById(R.id.tv_customer_remark);
            this.detailLayout = itemView.findViewById(R.id.ll_customer_detail);
            this.mojieIdText = itemView.findViewById(R.id.tv_customer_mojie_id);
            this.deviceList = itemView.findViewById(R.id.lv_customer_devices);
            this.deviceContainer = itemView.findViewById(R.id.ll_customer_devices);
            this.actionText = itemView.findViewById(R.id.tv_customer_action);
        }
    }

    /**
     * Both callbacks receive the tapped view and the row position captured when the row was bound.
     */
    public interface CustomerActionListener{
        void onDetailClick(View itemView, int position);
        void onActionClick(View itemView, int position);
    }

    public void setActionListener(CustomerActionListener listener){
        this.actionListener = listener;
    }

    public CustomerListAdapter(Context context){
        this.context = context;
    }

    public void setCustomers(List<MyCustomerBean.MyCustomer> customers){
        this.customers = customers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return customers == null ? 0 : customers.size();
    }

    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyCustomerBean.MyCustomer customer = customers.get(position);
        CustomerViewHolder holder;
        if (convertView == null){
            convertView = View.inflate(context, R.layout.item_customer, null);
            holder = new CustomerViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (CustomerViewHolder) convertView.getTag();
        }
        // 邮箱 机身码
        String email = "";
        String mojieId = "";
        // If the app user or its fields cannot be read, binding goes on and email and mojieId stay
        // empty strings.
        try {
            email = customer.getApp_user().getEmail();
            mojieId = customer.getApp_user().getMojie_id();
        }catch (Exception e){

        }
        // 填充数据
        holder.emailText.setText(email);
        holder.createTimeText.setText(customer.getCreate_time());
        holder.remarkText.setText(customer.getRemark());
        holder.mojieIdText.setText(mojieId);
        // 监听
        holder.detailLayout.setOnClickListener(v -> {
            if (actionListener != null){
                actionListener.onDetailClick(v, position);
            }
        });
        holder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null){
                    actionListener.onActionClick(v, position);
                }
            }
        });
        // 设备
        List<MyCustomerBean.MyCustomer.MallUserDevice> devices = customer.getMall_user_device();
        // A null or empty device list hides the whole container, so a recycled row from a customer
        // with devices does not show the old devices.
        if (devices == null || devices.size() == 0){
            holder.deviceContainer.setVisibility(View.GONE);
        }else{
            holder.deviceContainer.setVisibility(View.VISIBLE);
            deviceAdapter = new DeviceListAdapter(context);
            deviceAdapter.setDevices(devices);
            holder.deviceList.setAdapter(deviceAdapter);
            // Called after the adapter is set, so the helper works from this customer's device
            // rows.
            Utils.setListViewHeightBasedOnChildren(holder.deviceList);
        }

        return convertView;
    }
}
