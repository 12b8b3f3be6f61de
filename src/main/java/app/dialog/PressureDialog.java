/*
 * Shows a bottom sheet listing pressures from which the user picks one. bindViews, called from
 * onCreate, finds the entry whose id equals pressureId to preselect it, and lets row taps move the
 * selection through the adapter. On confirm it sends the chosen pressure's id to the caller's
 * Handler (what 1045) before dismissing. Cancel, the back key and outside taps close it without a
 * message.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welritec.mojie.R;
import com.welritec.mojie.model.dao.ModelExtBean;
import com.welritec.mojie.view.MyTextView;

import app.ui.adapter.PressureListAdapter;

import java.util.List;

/**
 * 压力选择对话框
 */
public class PressureDialog extends Dialog {
    public ListView listView;
    public MyTextView cancelView;
    public MyTextView confirmView;
    /**
     * Row position in pressures, not a pressure id; it stays 0, the first row, when no entry
     * matches pressureId.
     */
    public int selectedIndex = 0;
    public List<ModelExtBean.Pressure> pressures;
    public Activity activity;
    public Handler handler;
    public PressureListAdapter adapter;
    public int pressureId = 0;

    /**
     * 构造函数
     * @param activity 容器页面
     * @param pressures 压力列表
     * @param pressureId 当前选中的压力 id
     * @param handler 回调句柄
     */
    public PressureDialog(Activity activity, List<ModelExtBean.Pressure> pressures,int pressureId, Handler handler) {
        super(activity);
        this.activity = activity;
        this.pressures = pressures;
        this.pressureId = pressureId;
        this.handler = handler;
    }

    /**
     * 绑定控件
     */
    public final void bindViews() {
        cancelView = findViewById(R.id.pressure_cancel);
        confirmView = findViewById(R.id.pressure_confirm);
        listView = findViewById(R.id.result_list);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        adapter = new PressureListAdapter(activity);
        // Linear search that stops at the first entry with a matching id: for ids 3, 5 and 8 with
        // pressureId 5, selectedIndex becomes 1.
        for (int i=0;i<pressures.size();i++){
            if(pressures.get(i).getId() == pressureId){
                selectedIndex = i;
                break;
            }
        }
        adapter.setPressures(pressures,selectedIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the index and the adapter's highlight change here; nothing is sent until
                // confirm.
                selectedIndex = position;
                adapter.setSelectedIndex(selectedIndex);
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the selected row back to its id. The int is boxed into an Integer for
                // message.obj, so the receiver reads it back as an Integer.
                int submitPressureId = pressures.get(selectedIndex).getId();
                Message message = Message.obtain();
                message.what = 1045;
                message.obj = submitPressureId;
                handler.sendMessage(message);
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = this.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_pressure_layout);

        // 获取屏幕尺寸
        int mScreenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

        // 设置对话框位置和大小
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        dialogWindow.setGravity(Gravity.BOTTOM);
        // Full screen width, anchored to the bottom edge by the gravity set above.
        dialogWindow.setLayout(mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 初始化界面数据
        bindViews();
    }
}
