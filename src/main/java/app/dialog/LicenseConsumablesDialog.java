/*
 * Shows one consumable license for a device serial number and lets the user add that license to
 * the device. onCreate sizes the window and calls initViews, which fills the fields, wires the
 * buttons and finally starts checkConsumables. That asynchronous check can set conflict, replace
 * license with the server's record, and run showAgentInfo, which for admin users shows ownership
 * and may swap the add button for a save button. Add either calls addConsumables or refuses. Save
 * first stores the area through saveConsumablesAgent and, if that succeeds, goes on to
 * addConsumables. A successful add posts what 10000 to the caller's Handler and closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welritec.mojie.R;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.LicenseBean;
import com.welritec.mojie.model.dao.UserBean;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.MyTextView;

import java.util.HashMap;

// 电子耗材授权
public class LicenseConsumablesDialog extends Dialog{
    public Activity activity;
    /**
     * The device serial number, shown as given and sent with the check and add requests.
     */
    public String sn;
    /**
     * Replaced by the first server entry when the check returns code 1002 with a non-empty list,
     * so the save and add requests that follow use that entry's license key and total.
     */
    public LicenseBean.License license;
    public Handler handler;

    public TextView snText;
    public TextView licenseText;
    public TextView totalText;
    public TextView usedText;
    public MyTextView cancelButton;
    public MyTextView addButton;
    public AutoFitTextView statusText;

    public TextView deviceAgentText;
    public TextView consumablesAgentText;
    public MyTextView agentSaveButton;
    /**
     * Stays false until the check reports code 1002 with a non-empty list. While it is true, the
     * add button refuses to add and closes the dialog.
     */
    public boolean conflict = false;
    /**
     * Filled by showAgentInfo from the device owner's area id, or "" when that id is null, and
     * sent as area_id by saveConsumablesAgent.
     */
    public String agentAreaId = "";

    public LicenseConsumablesDialog(Activity context, String sn, LicenseBean.License license, Handler handler) {
        super(context);
        this.activity = context;
        this.sn = sn;
        this.license = license;
        this.handler = handler;
    }

    // 校验耗材冲突
    public final void checkConsumables(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("sn", sn);
        params.put("license", license.getLicense());

        RetrofitRequest.sendPostAsynRequest(StrUtils.getRequestUrl("ext/consumables_check"), params, BaseResult.class,
                new RetrofitRequest.ResultHandler<BaseResult>(activity) {
            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onResult(BaseResult data) {
                // Any positive code is shown as the bracketed code followed by the text for key
                // "code_"+code; for example, 1002 gives "[1002]" plus the code_1002 text. A code
                // of zero or below hides the status line.
                if(data.getCode() > 0){
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("["+data.getCode()+"]"+StrUtils.getLanguage("code_"+data.getCode()));
                    if(data.getCode() == 1002){
                        // The data field is turned back into a string and parsed as a LicenseBean.
                        // A null or empty list leaves conflict and license unchanged, but the
                        // status line stays visible.
                        LicenseBean licenseBean = new Gson().fromJson(data.getData().toString(), LicenseBean.class);
                        if(licenseBean.getList() != null && licenseBean.getList().size() > 0){
                            conflict = true;
                            license = licenseBean.getList().get(0);
                            // 显示归属信息
                            showAgentInfo();
                        }

                    }
                }else{
                    statusText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAfterFailure() {

            }
        });
    }

    // 显示仪器及耗材归属信息
    public final void showAgentInfo(){
        // Without stored user info, token stays "" and the method returns at the next check, so
        // both agent views keep their layout state.
        String token = "";
        String loginType = "";
        String userInfo = (String)SPUtil.get("APP_USERINFO", "");
        if(!TextUtils.isEmpty(userInfo)) {
            UserBean userBean = new Gson().fromJson(userInfo, UserBean.class);
            token = userBean.getUid();
            loginType = userBean.getLogin_type();
        }
        // Ownership is shown only when a uid is present and login_type is exactly "admin"; other
        // users see only the status line.
        if(token == null || TextUtils.isEmpty(token)) return;
        if(loginType == null) return;
        if(!loginType.equals("admin")) return;

        String deviceAdminId = license.getDevice_agent_admin_id();
        String deviceAreaNumber = license.getDevice_agent_area_code();
        String deviceAreaName = license.getDevice_agent_area_name();

        String consAdminId = license.getConsumables_agent_admin_id();
        String consAreaNumber = license.getConsumables_agent_area_code();
        String consAreaName = license.getConsumables_agent_area_name();

        // The device owner's area id is the value used later when the consumable owner is saved.
        agentAreaId = (license.getDevice_agent_area_id() != null ? license.getDevice_agent_area_id() : "");

        // 绑定现仪器归属信息
        String deviceAgent = "";
        // If the current user owns the device, the text is its area code and name; otherwise it is
        // the owner id plus "未归属". For example, with token "u1", owner "u1", code "A01" and name
        // "East", the text is "[A01]East". With owner "u2" it is "[u2]未归属", and with a null owner
        // it is just "未归属".
        if(token.equals(deviceAdminId)){
            if(deviceAreaNumber != null && !TextUtils.isEmpty(deviceAreaNumber)){
                deviceAgent += "["+deviceAreaNumber+"]";
            }
            if(deviceAreaName != null && !TextUtils.isEmpty(deviceAreaName)){
                deviceAgent += deviceAreaName;
            }
        }else{
            if(deviceAdminId != null && !TextUtils.isEmpty(deviceAdminId)){
                deviceAgent += "["+deviceAdminId+"]";
            }
            deviceAgent += "未归属";
        }
        // The device text can be empty only when this user owns it and both code and name are
        // empty, and then the view stays hidden.
        if(!TextUtils.isEmpty(deviceAgent)){
            deviceAgentText.setVisibility(View.VISIBLE);
            deviceAgentText.setText(deviceAgent);
        }

        // 绑定现耗材归属信息
        String consumablesAgent = "";
        // The consumable owner text is built by the same rule as the device text, using the
        // consumable fields.
        if(token.equals(consAdminId)){
            if(consAreaNumber != null && !TextUtils.isEmpty(consAreaNumber)){
                consumablesAgent += "["+consAreaNumber+"]";
            }
            if(consAreaName != null && !TextUtils.isEmpty(consAreaName)){
                consumablesAgent += consAreaName;
            }
        }else{
            if(consAdminId != null && !TextUtils.isEmpty(consAdminId)){
                consumablesAgent += "["+consAdminId+"]";
            }
            consumablesAgent += "未归属";
        }
        // Unlike the device text, an empty consumable text falls back to "不限" and is always shown.
        if(TextUtils.isEmpty(consumablesAgent)){
            consumablesAgent += "不限";
        }
        consumablesAgentText.setVisibility(View.VISIBLE);
        consumablesAgentText.setText(consumablesAgent);

        // 仪器和耗材都归属当前用户时，显示保存按钮
        if(deviceAdminId != null && token.equals(deviceAdminId)
                && consAdminId != null && token.equals(consAdminId)){
            agentSaveButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView. checkConsumables is started last, after every view is bound,
     * because its callback writes to statusText and the agent views.
     */
    public final void initViews(){
        snText = (TextView)findViewById(R.id.sn);
        licenseText = (TextView)findViewById(R.id.license);
        totalText = (TextView)findViewById(R.id.total);
        usedText = (TextView)findViewById(R.id.used);
        cancelButton = (MyTextView)findViewById(R.id.cancel);
        addButton = (MyTextView)findViewById(R.id.add);
        deviceAgentText = (TextView)findViewById(R.id.device_agent);
        consumablesAgentText = (TextView)findViewById(R.id.cons_agent);
        statusText = (AutoFitTextView)findViewById(R.id.status);
        agentSaveButton = (MyTextView)findViewById(R.id.agent_save);

        snText.setText(sn);
        licenseText.setText(license.getLicense());
        totalText.setText(license.getTotal());
        // Only the exact string "1" counts as used; any other value shows the unused text and
        // colour.
        if(license.getIs_used().equals("1")){
            usedText.setText(StrUtils.getLanguage("has_used"));
            usedText.setTextColor(activity.getResources().getColor(R.color.title_clicked));
        }else{
            usedText.setText(StrUtils.getLanguage("not_used"));
            usedText.setTextColor(activity.getResources().getColor(R.color.yellow_clicked));
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: a used license shows a toast and closes, then a
                // conflict shows a toast and closes, and otherwise the add request starts. The
                // dialog stays open while that request is pending.
                if(license.getIs_used().equals("1")){
                    ToastUtils.showMessageByKey(activity, "cons_has_used");
                    dismiss();
                }else{
                    if(!conflict){
                        addConsumables();
                    }else{
                        ToastUtils.showMessageByKey(activity, "cannot_add_cons");
                        dismiss();
                    }
                }
            }
        });
        agentSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveConsumablesAgent();
            }
        });
        checkConsumables();
    }

    /**
     * Posts the license key, the stored APP_TOKEN and agentAreaId through sendPostXcxAsynRequest.
     * Here success is code 200, and only then is addConsumables called. Any other code shows its
     * localized text and leaves the dialog open.
     */
    public final void saveConsumablesAgent(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("license", license.getLicense());
        params.put("token", SPUtil.get("APP_TOKEN", ""));
        params.put("area_id", agentAreaId);

        RetrofitRequest.sendPostXcxAsynRequest("xcx/admin/consumables_agent_save", params, BaseResult.class,
                new RetrofitRequest.ResultHandler<BaseResult>(activity) {
            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onResult(BaseResult data) {
                if(data.getCode() == 200){
                    addConsumables();
                }else{
                    ToastUtils.showTipMsg(activity, StrUtils.getRequestLanguage(data.getCode()));
                }
            }

            @Override
            public void onAfterFailure() {

            }
        });
    }

    /**
     * Here success is code 0, unlike the 200 used by saveConsumablesAgent. On success it posts
     * what 10000 and closes the dialog. A failure code shows its localized text and a network
     * failure shows a toast; in both cases the dialog stays open.
     */
    public final void addConsumables(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("sn", sn);
        params.put("license", license.getLicense());

        RetrofitRequest.sendPostAsynRequest(StrUtils.getRequestUrl("ext/consumables_add"), params, BaseResult.class,
                new RetrofitRequest.ResultHandler<BaseResult>(activity) {
                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onResult(BaseResult data) {
                        if(data.getCode() == 0){
                            Message message = Message.obtain();
                            message.what = 10000;
                            // On the save path this is the total of the server's replacement
                            // entry, because the save button can only appear through
                            // showAgentInfo, which runs only after a 1002 result.
                            message.obj = Integer.valueOf(license.getTotal());
                            handler.sendMessage(message);
                            dismiss();
                        }else{
                            ToastUtils.showTipMsg(activity, StrUtils.getRequestLanguage(data.getCode()));
                        }
                    }

                    @Override
                    public void onAfterFailure() {
                        ToastUtils.showMessageByKey(activity, "net_server_connected_error");
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_license_consumables);

        WindowManager wm = (WindowManager)activity.getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();

        // The back key and outside taps are ignored, so only the dialog's own buttons and request
        // outcomes close it.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Truncated scale: a 1000-pixel display gives 972.2, so the window is 972 pixels wide.
        lp.width = (int)(screenWidth * (float)0.9722222222);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // 初始化控件
        initViews();
    }
}
