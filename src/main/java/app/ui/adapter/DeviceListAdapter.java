/*
 * Lists a customer's devices in a ListView, where each row shows the serial number plus the
 * creation and validity dates, each with a localized prefix. Each row also has a copy control that
 * puts the serial on the clipboard and shows a localized toast. Rows are reused through a holder
 * stored in the view tag, and setDevices swaps the list and redraws it.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.model.dao.MyCustomerBean;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;

import java.util.List;

/**
 设备列表适配器
 */

public class DeviceListAdapter extends BaseAdapter{

    public Context context;
    public List<MyCustomerBean.MyCustomer.MallUserDevice> devices;

    public DeviceListAdapter(Context context){
        this.context = context;
    }

    public void setDevices(List<MyCustomerBean.MyCustomer.MallUserDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyCustomerBean.MyCustomer.MallUserDevice device = devices.get(position);
        DeviceViewHolder holder;
        if (convertView == null){
            convertView = View.inflate(context, R.layout.item_device, null);
            holder = new DeviceViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (DeviceViewHolder) convertView.getTag();
        }
        holder.snText.setText(device.getSn());
        // Splitting on a space and taking the first part keeps the date of a "date time" value and
        // drops the time; a value with no space is shown whole. Both time values must be non-null.
        holder.createTimeText.setText(StrUtils.getLanguage("create_time") + device.getCreate_time().split(" ")[0]);
        holder.validTimeText.setText(StrUtils.getLanguage("valid_time") + device.getValid_time().split(" ")[0]);
        // The lambda captures this row's device and is set again on each bind, so a recycled row
        // copies the serial it currently shows.
        holder.copyButton.setOnClickListener(v -> {
            Utils.copyToClipboard(device.getSn(), context);
            ToastUtils.showMessageByKey(context, "copytovlipboard_success");
        });
        return convertView;
    }

    public static class DeviceViewHolder{
        public TextView snText;
        public TextView createTimeText;
        public TextView validTimeText;
        public TextView copyButton;
        public DeviceViewHolder(View itemView){
            this.snText = itemView.findViewById(R.id.tv_device_sn);
            this.createTimeText = itemView.findViewById(R.id.tv_device_create_time);
            this.validTimeText = itemView.findViewById(R.id.tv_device_valid_time);
            this.copyButton = itemView.findViewById(R.id.tv_device_copy);
        }
    }
}
