package app.ui.adapter;

import android.widget.TextView;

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

    /**
     * Fills the three text views of one row from a single record.
     */
    @Override
    public void setData(ViewHolder holder, LicenseRecordBean.LicenseRecord data) {
        TextView licenseText = (TextView) holder.getView(2131231420);
        TextView totalText = (TextView) holder.getView(2131231421);
        TextView addTimeText = (TextView) holder.getView(2131231419);
        licenseText.setText(data.getLicense());
        totalText.setText(data.getTotal());
        addTimeText.setText(data.getAdd_time());

    }

    @Override
    public int setLayoutRes() {
        return 2131427424;
    }
}
