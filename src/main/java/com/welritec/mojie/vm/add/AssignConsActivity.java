/*
 * Shows a scanned consumable's details and lets the user move it to a different agent area.
 * initData reads the license from the SCAN_RESULT extra and passes it to initLicense. With a
 * license, initLicense posts to xcx/admin/consumables_query, and bindConsumableInfo fills the
 * views from the reply; with no license, the screen closes. Tapping the area selector opens
 * AgentListActivity with request 10005, and onActivityResult stores the chosen AgentBean in agent.
 * The submit button posts the license, the token and the agent id to
 * xcx/admin/consumables_agent_save; on code 200 it returns RESULT_OK and closes.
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
import com.welritec.mojie.model.dao.ConsumblesBean;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.MyTextView;

import java.util.HashMap;

public class AssignConsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned in setLayoutId and used for intents and toasts, including those raised inside
     * network callbacks.
     */
    public Context context;
    public ImageView backButton;
    public AutoFitTextView titleView;

    public TextView licenseView, totalView, statusView, addTimeView, areaView;
    public TextView areaSelectView;
    public MyTextView submitButton;
    public LinearLayout pickLayout;

    /**
     * Key/value pairs parsed from the SCAN_RESULT extra; initLicense reads only the "license" key.
     */
    public HashMap<String, String> scanParams = new HashMap<>();
    /**
     * Stays empty when the scan carried no license key, and an empty value makes initLicense close
     * the screen.
     */
    public String license = "";
    public ConsumblesBean consumable = null;
    /**
     * Set only by the area picker result. While it is null a submit tap does nothing, even though
     * bindConsumableInfo already shows the current area in the selector.
     */
    public AgentBean agent = null;

    /**
     * Holds only the most recently created message dialog so that onDestroy can dismiss it.
     */
    public SimpleMessageDialog progressDialog = null;

    @Override
    public int setLayoutId() {
        context = this;
        return R.layout.assign_cons_activity;
    }

    @Override
    public void initData() {
        titleView.setText(StrUtils.getLanguage("redistribution"));
        // Needs titleView and licenseView bound by initView first; initLicense may start a query
        // or finish the activity at once.
        scanParams = StrUtils.formatScanResult(getIntent().getStringExtra("SCAN_RESULT"));

        initLicense();
    }

    @Override
    public void initListener() {
        // The views must already have been found by initView, or these calls would hit null
        // fields.
        backButton.setOnClickListener(this);
        areaSelectView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.backImage);
        titleView = findViewById(R.id.titleText);

        licenseView = findViewById(R.id.txtViewLicense);
        totalView = findViewById(R.id.txtViewTotal);
        statusView = findViewById(R.id.txtViewStatus);
        addTimeView = findViewById(R.id.txtViewAddTime);
        areaView = findViewById(R.id.txtViewArea);

        areaSelectView = findViewById(R.id.txtViewSelectArea);

        pickLayout = findViewById(R.id.layoutPickArea);
        submitButton = findViewById(R.id.btnSubmit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // 10005: agent picked in AgentListActivity
            if (requestCode == 10005) {
                // The picker returns the chosen AgentBean as a Serializable extra. Code A01 with
                // name East shows as [A01]East, and a null or empty code leaves just the name.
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

            case R.id.btnSubmit:
                // When Utils.fastClick returns true, the tap is dropped before any request is
                // built.
                if (Utils.fastClick(AssignConsActivity.this, R.id.btnSubmit)) {
                    return;
                }

                // No area has been picked yet, so there is no area_id to send.
                if (agent == null)
                    return;

                submitRedistribution();
                break;

            case R.id.txtViewSelectArea:
                Intent areaIntent = new Intent(context, AgentListActivity.class);
                areaIntent.putExtra("SHOW_NOLIMIT", true);
                startActivityForResult(areaIntent, 10005);
                return;
        }
    }

    /**
     * Posts the license, the saved APP_TOKEN and the picked agent id. Code 200 shows a success
     * toast, hands RESULT_OK to the caller and closes. Any other code shows the server message as
     * a toast and keeps the screen open for another try.
     */
    public final void submitRedistribution() {

        HashMap<String, Object> request = new HashMap<>();
        request.put("license", license);
        request.put("token", SPUtil.get("APP_TOKEN", ""));
        request.put("area_id", agent.getId());

        RetrofitRequest.sendPostXcxAsynRequest("xcx/admin/consumables_agent_save", request, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(AssignConsActivity.this) {
            @Override
            public void onResult(BaseResult result) {
                if (result.getCode() == 200) {
                    ToastUtils.showMessageByKey(context, "redistribution_success");
                    AssignConsActivity.this.setResult(RESULT_OK);
                    AssignConsActivity.this.finish();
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
     * Fetches the consumable for the current license. On code 200 the data is turned back into
     * text and parsed by Gson into a ConsumblesBean before the views are filled. Otherwise the
     * server message appears in a bottom dialog and nothing is bound.
     */
    public final void queryConsumable() {

        HashMap<String, Object> request = new HashMap<>();
        request.put("license", license);
        request.put("token", SPUtil.get("APP_TOKEN", "'"));

        RetrofitRequest.sendPostXcxAsynRequest("xcx/admin/consumables_query", request, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(AssignConsActivity.this) {
            @Override
            public void onResult(BaseResult result) {
                if (result.getCode() == 200) {
                    consumable = new Gson().fromJson(result.getData().toString(), ConsumblesBean.class);
                    bindConsumableInfo();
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
     * A missing license key leaves license empty; in that case a toast is shown and the activity
     * finishes without any request.
     */
    public final void initLicense() {
        if (scanParams.containsKey("license")) {
            license = scanParams.get("license");
        }
        licenseView.setText(license);
        if (!TextUtils.isEmpty(license))
            queryConsumable();
        else {
            ToastUtils.showMessageByKey(context, "query_no_cons");
            finish();
        }
    }

    /**
     * Runs only after queryConsumable has set consumable. An is_used value of exactly "1" marks
     * the item as used: the status turns red, the add time is shown in parentheses when present,
     * and the submit button and area picker are hidden. Any other value marks it unused in blue,
     * with the picker and submit shown.
     */
    public final void bindConsumableInfo() {
        licenseView.setVisibility(View.VISIBLE);
        totalView.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.VISIBLE);

        totalView.setText(consumable.getTotal());
        if (consumable.getIs_used().equals("1")) {
            statusView.setText(StrUtils.getLanguage("has_used"));
            statusView.setTextColor(getResources().getColor(R.color.red));

            if (consumable.getAdd_time() != null && !TextUtils.isEmpty(consumable.getAdd_time())) {
                addTimeView.setVisibility(View.VISIBLE);
                addTimeView.setText("(" + consumable.getAdd_time() + ")");
            } else {
                addTimeView.setVisibility(View.GONE);
            }
            submitButton.setVisibility(View.GONE);
            pickLayout.setVisibility(View.GONE);
            ToastUtils.showMessageByKey(context, "cannot_redistribution");
        } else {
            statusView.setText(StrUtils.getLanguage("not_used"));
            statusView.setTextColor(getResources().getColor(R.color.blue));
            addTimeView.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
            pickLayout.setVisibility(View.VISIBLE);
        }

        // The area text is built from code and name. Code A01 with name East gives [A01]East, a
        // name alone gives East, and with neither the fixed label 不限 is used.
        String area_desc = "";

        if (consumable.getArea_code() != null && !TextUtils.isEmpty(consumable.getArea_code())) {
            area_desc = area_desc + "[" + consumable.getArea_code() + "]";
        }
        if (consumable.getArea_name() != null && !TextUtils.isEmpty(consumable.getArea_name())) {
            area_desc = area_desc + consumable.getArea_name();
        }

        if (TextUtils.isEmpty(area_desc))
            area_desc = "不限";
        areaView.setText(area_desc);

        areaSelectView.setText(area_desc);
    }

    /**
     * Creates a new dialog on each call and anchors it at the bottom of the screen; it is not
     * shown once the activity is finishing.
     */
    public final void showDialog(String msg) {
        progressDialog = new SimpleMessageDialog(AssignConsActivity.this, msg);
        Window dialogWindow = progressDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        if (!AssignConsActivity.this.isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before the reference is cleared.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
