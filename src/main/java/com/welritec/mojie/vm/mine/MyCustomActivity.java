/*
 * Shows the customers returned for the stored token as a paged list with pull-to-refresh and
 * load-more, ten rows per request, and lets the user edit a customer's remark or bind a device to
 * a customer. Tapping a row stores its position in selectedIndex and opens a bottom dialog. The
 * dialogs report back through handler messages, and bindDevice, editRemark and refreshCustomer all
 * read the customer at selectedIndex, so a row must be chosen before any of them runs. A device
 * serial comes either from a handler message or from a scanned code returned to onActivityResult.
 * After a successful bind or remark edit, refreshCustomer refetches just that customer and swaps
 * it into the list.
 */
package com.welritec.mojie.vm.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.AddCustomerDialog;
import app.dialog.CustomerOptionDialog;
import app.dialog.CustomerRemarkDialog;
import app.dialog.SnQueryDialog;
import app.ui.adapter.CustomerListAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.google.gson.Gson;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.MyCustomerBean;
import com.welritec.mojie.utils.PermissionUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.vm.CaptureActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handler message codes: 1030 opens the sn dialog, 1028 carries the new remark text in obj,
 * 1029 opens the scanner, 1010 carries a serial number in obj, and 1037 reloads the list from
 * page 1. 1030 is also used as a startActivityForResult request code, but the two uses never
 * meet.
 */
@SuppressLint("NonConstantResourceId")
public class MyCustomActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in setLayoutId and used for toasts, intents and the adapter, including
     * inside request callbacks where this would be the callback object.
     */
    public Context context;

    public ImageView backButton;
    public AutoFitTextView titleText;
    public SmartRefreshLayout refreshLayout;
    public TextView countText;
    public TextView scanButton;
    public ListView listView;
    public LinearLayout emptyLayout;

    public CustomerListAdapter adapter;
    /**
     * Rows behind the adapter, in the same order as the positions the adapter reports. A first
     * page replaces the list object and later pages append to it.
     */
    public List<MyCustomerBean.MyCustomer> customers = new ArrayList<>();

    /**
     * Position of the tapped row, or -1 when none has been tapped; the option and remark dialogs
     * return early on -1.
     */
    public int selectedIndex = -1;
    public CustomerRemarkDialog remarkDialog = null;
    public CustomerOptionDialog optionDialog = null;
    public SnQueryDialog snDialog = null;
    /**
     * 1-based page of the most recent list request; load-more raises it before requesting, while
     * pull-to-refresh, message 1037 and request code 1036 set it back to 1.
     */
    public int page = 1;
    public AddCustomerDialog addCustomerDialog = null;

    // Receives the messages posted back by the dialogs
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1030:
                    showSnDialog();
                    break;
                case 1028:
                    // The remark dialog's obj must be a String here, because the cast fails on any
                    // other type.
                    String value = (String) msg.obj;
                    editRemark(value);
                    break;
                case 1029:
                    openScanner();
                    break;
                case 1010:
                    // toString accepts any object type for the serial, unlike the cast used for
                    // the remark.
                    String sn = msg.obj.toString();
                    bindDevice(sn);
                    break;
                case 1037:
                    // Resetting to 1 makes loadCustomers replace the list rather than append to
                    // it.
                    page = 1;
                    loadCustomers();
                    break;
            }
        }
    };

    @Override
    public int setLayoutId() {
        context = this;
        return R.layout.activity_my_custom;
    }

    public final void showOptionDialog() {
        if (selectedIndex == -1) {
            return;
        }

        // The dialog gets the customer object itself, read at the stored position.
        MyCustomerBean.MyCustomer customer = customers.get(selectedIndex);
        // Passing the handler lets the dialog post message codes back to this activity.
        optionDialog = new CustomerOptionDialog(this, customer, handler);

        Window window = optionDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        // The finishing check keeps a dialog from being shown on a window that is being torn down.
        if (!this.isFinishing() && !optionDialog.isShowing()) {
            optionDialog.show();
        }
    }

    public final void showSnDialog() {
        // Unlike the other dialogs, this one does not depend on selectedIndex; it gets a localized
        // "sure" label and an empty second text.
        snDialog = new SnQueryDialog(this, StrUtils.getLanguage("sure"), "", handler);

        Window window = snDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        if (!this.isFinishing() && !snDialog.isShowing()) {
            snDialog.show();
        }
    }

    public final void showRemarkDialog() {
        if (selectedIndex == -1) {
            return;
        }

        MyCustomerBean.MyCustomer customer = customers.get(selectedIndex);
        remarkDialog = new CustomerRemarkDialog(this, customer, handler);

        Window window = remarkDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        if (!this.isFinishing() && !remarkDialog.isShowing()) {
            remarkDialog.show();
        }
    }

    public final void showEmptyState() {
        // Both are finished because this is reached from pull-to-refresh and from load-more alike,
        // and either spinner may be running.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();

        // Only a failed or empty first page switches to the empty view and a count of 0. On later
        // pages the rows already shown stay visible, and the page steps back so the next load-more
        // asks for the failed page again.
        if (page == 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            countText.setText(StrUtils.getLanguage("custom_count") + "：" + 0);
        } else {
            // Example: after pages 1 and 2 have loaded, load-more sets page to 3; if that request
            // fails, page returns to 2 so the next load-more sets it to 3 again.
            page--;
        }
    }

    public final void openScanner() {
        // Without camera permission nothing opens here; when a permission result with code 1001 is
        // granted, onRequestPermissionsResult calls this method again.
        if (!PermissionUtils.cameraPermission(this)) {
            return;
        }

        Intent intent = new Intent(context, CaptureActivity.class);
        // The scan result comes back in onActivityResult under request code 1030.
        startActivityForResult(intent, 1030);
    }

    @Override
    public void initData() {
        titleText.setText(StrUtils.getLanguage("my_custom"));
        // The first request uses the initial page value of 1.
        loadCustomers();

        adapter = new CustomerListAdapter(context);
        listView.setAdapter(adapter);
        // Both callbacks store the position before opening a dialog because the dialog and any
        // later request read the customer at selectedIndex.
        adapter.setActionListener(new CustomerListAdapter.CustomerActionListener() {
            @Override
            public void onDetailClick(View view, int position) {
                selectedIndex = position;
                showRemarkDialog();
            }

            @Override
            public void onActionClick(View view, int position) {
                selectedIndex = position;
                showOptionDialog();
            }
        });
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.title_text);
        refreshLayout = findViewById(R.id.refresh_layout);
        countText = findViewById(R.id.count_text);
        scanButton = findViewById(R.id.scan_button);
        listView = findViewById(R.id.list_view);
        emptyLayout = findViewById(R.id.empty_layout);
    }

    public final void showAddCustomerDialog() {
        addCustomerDialog = new AddCustomerDialog(this, handler);

        Window window = addCustomerDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        if (!this.isFinishing() && !addCustomerDialog.isShowing()) {
            addCustomerDialog.show();
        }
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);

        // page is raised before the request; if that page comes back failed, showEmptyState lowers
        // it again.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                page++;
                loadCustomers();
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                page = 1;
                loadCustomers();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled scan, is ignored.
        if (resultCode == RESULT_OK) {

            if (requestCode == 1030) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("QR_SCAN");

                // The scanned code is "<path>?<query>"; the query carries sn or deviceId
                String[] parts = result.split("\\?");
                if (parts.length < 2) {
                    ToastUtils.showMessageByKey(context, "please_scan_real_code");
                    return;
                }

                String path = parts[0];
                String query = parts[1];
                // Only codes whose path contains pages/index/index are accepted; any other path
                // gets the same "scan a real code" toast as a code with no query.
                if (path.contains("pages/index/index")) {
                    HashMap params = StrUtils.formatScanResult(query);
                    String deviceId = params.containsKey("deviceId") ? (String) params.get("deviceId") : "";
                    // sn takes priority, then deviceId, then "". Example: a query map holding only
                    // deviceId=D7 binds D7.
                    String sn = params.containsKey("sn") ? (String) params.get("sn") : deviceId;
                    // The device is bound to the customer at selectedIndex, which is the row
                    // tapped last.
                    bindDevice(sn);
                } else {
                    ToastUtils.showMessageByKey(context, "please_scan_real_code");
                }
            } else if (requestCode == 1036) {
                // Request code 1036 only triggers a reload from page 1.
                page = 1;
                loadCustomers();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;

            case R.id.scan_button:
                // The scan button opens the add-customer dialog rather than the scanner itself.
                showAddCustomerDialog();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1001) {
            // An empty grantResults array, as when the request is cancelled, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                openScanner();
            } else {
                Toast.makeText(context, StrUtils.getLanguage("apply_camera_permission"),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts the token, the selected customer's app_user_uid and the serial. Code 200 shows a
     * success toast and refetches that customer; any other code shows the server's msg, and a
     * request failure does nothing.
     */
    public final void bindDevice(String sn) {
        String app_user_uid = customers.get(selectedIndex).getApp_user_uid();
        HashMap<String, Object> params = new HashMap<>();
        // The token comes from stored preferences, with "" as the default.
        params.put("token", SPUtil.get("APP_TOKEN", ""));
        params.put("app_user_uid", app_user_uid);
        params.put("sn", sn);

        RetrofitRequest.sendPostXcxAsynRequest("xcx/eagent/bind_device",
                params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {

                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onAfterFailure() {

                    }

                    @Override
                    public void onResult(BaseResult result) {
                        if (result.getCode() == 200) {
                            ToastUtils.showMessageByKey(context, "bind_success");
                            refreshCustomer();
                        } else {
                            ToastUtils.showMessage(context, result.getMsg());
                        }
                    }
                });
    }

    public final void refreshCustomer() {
        // The id is read now. The reply is matched back into the list by the id it carries, not by
        // position, so a list reloaded in the meantime still gets the right row.
        int id = customers.get(selectedIndex).getId();

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", SPUtil.get("APP_TOKEN", ""));
        params.put("id", id);

        RetrofitRequest.sendPostXcxAsynRequest("xcx/eagent/my_customer_one",
                params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {

                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onAfterFailure() {

                    }

                    @Override
                    public void onResult(BaseResult result) {
                        if (result.getCode() == 200) {
                            // The data field is converted to a string and parsed as a single
                            // customer.
                            MyCustomerBean.MyCustomer customer = new Gson().fromJson(
                                    result.getData().toString(),
                                    MyCustomerBean.MyCustomer.class);

                            // Only the first row with a matching id is replaced; if none matches,
                            // the list stays as it was and the adapter is still given it again.
                            for (int i = 0; i < customers.size(); i++) {
                                MyCustomerBean.MyCustomer entry = customers.get(i);
                                if (entry.getId() == customer.getId()) {
                                    customers.set(i, customer);
                                    break;
                                }
                            }

                            adapter.setCustomers(customers);
                        } else {
                            ToastUtils.showMessage(context, result.getMsg());
                        }
                    }
                });
    }

    /**
     * Asks for the current page with page_count 10. The reply either fills the list or leads to
     * showEmptyState, and it decides whether load-more stays enabled.
     */
    public final void loadCustomers() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", SPUtil.get("APP_TOKEN", ""));
        params.put("page", page);
        params.put("page_count", 10);

        RetrofitRequest.sendPostXcxAsynRequest("xcx/eagent/my_customer",
                params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {

                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onAfterFailure() {
                        // A failed request is treated the same as an empty or rejected reply.
                        showEmptyState();
                    }

                    @Override
                    public void onResult(BaseResult result) {

                        if (result.getCode() == 200) {
                            // The spinners are stopped before parsing because every branch below
                            // depends on the parsed data.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();

                            MyCustomerBean bean = new Gson().fromJson(result.getData(),
                                    MyCustomerBean.class);

                            List<MyCustomerBean.MyCustomer> list = bean.getList();
                            // An empty first page shows the empty view. An empty later page means
                            // the end of the list, so load-more is turned off and page stays where
                            // it is.
                            if (list == null || list.size() == 0) {
                                if (page == 1) {
                                    showEmptyState();
                                } else {
                                    refreshLayout.setEnableLoadMore(false);
                                }
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);

                                if (page == 1) {
                                    // Page 1 swaps in the parsed list object, so rows appended by
                                    // later pages go into that new list.
                                    customers  = list;
                                } else {
                                    customers.addAll(list);
                                }

                                adapter.setCustomers(customers);

                                // A full page of 10 suggests more may follow. Example: 23
                                // customers come as 10, 10 and 3, and load-more is disabled after
                                // the page of 3.
                                if (list.size() >= 10) {
                                    refreshLayout.setEnableLoadMore(true);
                                } else {
                                    refreshLayout.setEnableLoadMore(false);
                                }
                            }
                            // The count comes from the server's total in the reply, not the list
                            // size; it is also set when a later page comes back empty.
                            countText.setText(StrUtils.getLanguage("custom_count") + "：" + bean.getCount());
                        } else {
                            showEmptyState();
                        }
                    }
                });
    }

    /**
     * Posts the selected customer's app_user_uid with the new remark text; on code 200 it shows a
     * toast and refetches that customer, otherwise it shows the server's msg.
     */
    public final void editRemark(String value) {
        String app_user_uid = customers.get(selectedIndex).getApp_user_uid();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", SPUtil.get("APP_TOKEN", ""));
        params.put("app_user_uid", app_user_uid);
        params.put("remark", value);

        RetrofitRequest.sendPostXcxAsynRequest("xcx/eagent/edit_customer",
                params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {

                    @Override
                    public void onBeforeResult() {

                    }

                    @Override
                    public void onAfterFailure() {

                    }

                    @Override
                    public void onResult(BaseResult result) {

                        if (result.getCode() == 200) {
                            ToastUtils.showMessageByKey(context, "modify_success");
                            refreshCustomer();
                        } else {
                            ToastUtils.showMessage(context, result.getMsg());
                        }
                    }
                });
    }
}
