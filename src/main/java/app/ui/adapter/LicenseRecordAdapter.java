/*
 * Binds LicenseRecordBean.LicenseRecord entries to CommonAdapter rows. setLayoutRes supplies the
 * row layout, and setData fills that row's license, total and added-time text views from one
 * record.
 */
package app.ui.adapter;

import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.base.CommonAdapter;
import com.welritec.mojie.model.dao.LicenseRecordBean;

import java.util.List;

/**
 许可记录列表适配器
 */

public class LicenseRecordAdapter extends CommonAdapter<LicenseRecordBean.LicenseRecord> {

    public LicenseRecordAdapter(List<LicenseRecordBean.LicenseRecord> list) {
        super(list);
    }

    @Override
    public void setData(ViewHolder holder, LicenseRecordBean.LicenseRecord data) {
        // The three views are looked up through the holder on every call to setData.
        TextView licenseText = holder.getView(R.id.tv_record_license);
        TextView totalText = holder.getView(R.id.tv_record_total);
        TextView addTimeText = holder.getView(R.id.tv_record_add_time);
        licenseText.setText(data.getLicense());
        totalText.setText(data.getTotal());
        addTimeText.setText(data.getAdd_time());

    }

    @Override
    public int setLayoutRes() {
        return R.layout.item_license_record;
    }
}
