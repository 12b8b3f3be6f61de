/*
 * Shows a scanned device's remaining consumables and current area, and lets the user assign the
 * device to another agent area. initData takes the sn from the SCAN_RESULT extra. initSn either
 * closes the screen when the sn is empty or posts to xcx/admin/device_query, and bindDeviceInfo
 * then reveals the info block and the submit button. Picking an area through AgentListActivity
 * (request 10005) fills agent. Submit posts the sn, the token and the agent id to
 * xcx/admin/device_agent_save and, on code 200, returns RESULT_OK and closes.
 */
package com.welritec.mojie.vm.add;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.SimpleMessageDialog;

import com.google.gson.Gson;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.AgentBean;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.DeviceInfoBean;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.MyTextView;

import java.util.HashMap;

public class AssignDeviceActivity extends BaseActivity implements View.OnClickListener {
    public Context context;
    public ImageView backButton;
    public AutoFitTextView titleView;

    public TextView snView, remainView, areaView;
    public TextView areaSelectView;
    public MyTextView submitButton;
    public LinearLayout infoLayout;

    public HashMap<String, String> scanParams = new HashMap<>();
    /**
     * Empty unless the scan carried an sn key; an empty value makes initSn close the screen.
     */
    public String sn = "";
    /**
     * Set only from the picker result; submit taps are ignored while it is null.
     */
    public AgentBean agent = null;
    /**
     * Filled by queryDevice on success and read only by bindDeviceInfo.
     */
    public DeviceInfoBean.DeviceInfo deviceInfo = null;

    public SimpleMessageDialog progressDialog = null;

    @Override
    public int setLayoutId() {
        context = this;
        return R.layout.assign_device_activity;
    }

    @Override
    public void initData() {
        titleView.setText(StrUtils.getLanguage("redistribution"));
        // initSn may start the device query or finish the activity immediately.
        scanParams = StrUtils.formatScanResult(getIntent().getStringExtra("SCAN_RESULT"));
        initSn();
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        areaSelectView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.backImage);
        titleView = findViewById(R.id.titleText);

        snView = findViewById(R.id.txtViewSn);
        remainView = findViewById(R.id.txtViewRemain);
        areaView = findViewById(R.id.txtViewDeviceArea);

        areaSelectView = findViewById(R.id.txtViewSelectDeviceArea);

        submitButton = findViewById(R.id.btnSubmitDevice);
        infoLayout = findViewById(R.id.layoutInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // 10005: agent picked in AgentListActivity
            if (requestCode == 10005) {
                // The chosen AgentBean arrives as a Serializable extra. Code A01 with name East
                // shows as [A01]East; a null or empty code leaves only the name.
                agent = (AgentBean) data.getSerializableExtra("agentInfo");
                if (agent.getCode() != null && !TextUtils.isEmpty(agent.getCode()))
                    areaSelectView.setText("[" + agent.getCode() + "]" + agent.getName());
                else
                    areaSelectView.setText(agent.getName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImage:
                finish();
                break;

            case R.id.btnSubmitDevice:
                // Without a picked agent there is no area_id to send, so the tap does nothing.
                if (agent == null)
                    return;
                submitAgentAssignment();
                break;

            case R.id.txtViewSelectDeviceArea:
                Intent areaIntent = new Intent(context, AgentListActivity.class);
                areaIntent.putExtra("SHOW_NOLIMIT", false);
                startActivityForResult(areaIntent, 10005);
                return;
        }
    }

    /**
     * Sends the sn, the saved APP_TOKEN and the picked agent id. Code 200 gives a success toast,
     * RESULT_OK for the caller and closes the screen. Any other code only shows the server
     * message, so the user can pick again and retry.
     */
    public final void submitAgentAssignment() {

        HashMap<String, Object> request = new HashMap<>();
        request.put("sn", sn);
        request.put("token", SPUtil.get("APP_TOKEN", ""));
        request.put("area_id", agent.getId());

        RetrofitRequest.sendPostXcxAsynRequest("xcx/admin/device_agent_save", request, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(AssignDeviceActivity.this) {
            @Override
            public void onResult(BaseResult result) {
                if (result.getCode() == 200) {
                    ToastUtils.showMessageByKey(context, "redistribution_success");
                    AssignDeviceActivity.this.setResult(RESULT_OK);
                    AssignDeviceActivity.this.finish();
                } else {
                    ToastUtils.showMessage(context, result.getMsg());
                }
            }

            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onAfterFailure() {

            }
        });
    }

    /**
     * Looks up the device by sn. On code 200 the data is re-serialised to text and parsed by Gson
     * into DeviceInfoBean.DeviceInfo, then bound. On any other code the server message is shown in
     * a bottom dialog, and the info block and submit button stay as the layout left them.
     */
    public final void queryDevice() {

        HashMap<String, Object> request = new HashMap<>();
        request.put("sn", sn);
        request.put("token", SPUtil.get("APP_TOKEN", ""));

        RetrofitRequest.sendPostXcxAsynRequest("xcx/admin/device_query", request, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(AssignDeviceActivity.this) {
            @Override
            public void onResult(BaseResult result) {
                if (result.getCode() == 200) {
                    deviceInfo = new Gson().fromJson(result.getData().toString(), DeviceInfoBean.DeviceInfo.class);
                    bindDeviceInfo();
                } else {
                    showDialog(result.getMsg());
                }
            }

            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onAfterFailure() {

            }
        });
    }

    /**
     * Reads only the "sn" key. When it is absent or empty, a toast is shown and the activity
     * finishes without a request.
     */
    public final void initSn() {
        if (scanParams.containsKey("sn")) {
            sn = scanParams.get("sn");
        }

        snView.setText(sn);
        if (!TextUtils.isEmpty(sn))
            queryDevice();
        else {
            ToastUtils.showMessageByKey(context, "query_no_device");
            finish();
        }
    }

    /**
     * The info block and submit button are made visible here, so they appear only after a
     * successful query.
     */
    public final void bindDeviceInfo() {
        submitButton.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.VISIBLE);
        remainView.setText(deviceInfo.getConsumables_remain());

        String area_desc = "";

        // Code A01 with name East gives [A01]East and a name alone gives East. With neither, both
        // area views are set to an empty string.
        if (deviceInfo.getArea_code() != null && !TextUtils.isEmpty(deviceInfo.getArea_code())) {
            area_desc = area_desc + "[" + deviceInfo.getArea_code() + "]";
        }

        if (deviceInfo.getArea_name() != null && !TextUtils.isEmpty(deviceInfo.getArea_name())) {
            area_desc = area_desc + deviceInfo.getArea_name();
        }

        areaView.setText(area_desc);

        areaSelectView.setText(area_desc);
    }

    /**
     * Builds a fresh message dialog on every call and pins it to the bottom; it is skipped once
     * the activity is finishing.
     */
    public final void showDialog(String msg) {
        progressDialog = new SimpleMessageDialog(AssignDeviceActivity.this, msg);
        Window dialogWindow = progressDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        if (!AssignDeviceActivity.this.isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so it does not leak past the destroyed
        // activity, then drops the reference.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
