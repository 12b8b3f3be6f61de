/*
 * Lets the user pick an agent and returns it to the caller. loadAgents posts the stored token to
 * xcx/admin/agent_area_query and parses the reply into agents. filterAgents rebuilds
 * filteredAgents from agents and the search text on every keystroke, and hands the result to the
 * adapter. A tap returns filteredAgents at that position as "agentInfo" with RESULT_OK. When the
 * SHOW_NOLIMIT extra is true, a "不限" entry with code "0" always leads the list.
 */
package com.welritec.mojie.vm.add;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.ui.adapter.AgentListAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.AgentBean;
import com.welritec.mojie.model.dao.BaseArrayResult;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 代理商列表
 */
public class AgentListActivity extends BaseActivity implements View.OnClickListener{

    public ImageView backButton;//返回按钮
    public AutoFitTextView titleText;//标题

    public EditText searchInput;//输入框
    public Button clearButton;//清除
    public MyTextView emptyText;//空文字提示
    public ListView agentListView;//代理商列表

    public Context context;

    /**
     * Replaced wholesale by the parsed response, so it can be null when the response has no data;
     * filterAgents checks for that.
     */
    public List<AgentBean> agents = new ArrayList<>();//代理商列表
    /**
     * The list last shown, which the item click indexes by position, so it must stay in step with
     * what the adapter displays.
     */
    public List<AgentBean> filteredAgents = new ArrayList<>();//筛选的代理商
    public AgentListAdapter agentAdapter;//代理商列表适配器
    /**
     * Overwritten in initData from the extras; a missing SHOW_NOLIMIT key reads as false.
     */
    public boolean showNoLimit = true;//是否展示不限

    @Override
    public int setLayoutId() {
        context = this;
        return R.layout.activity_agent_list;
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.back);
        titleText = findViewById(R.id.title);
        searchInput = findViewById(R.id.et_keyword);
        clearButton = findViewById(R.id.btn_clear);
        agentListView = findViewById(R.id.lv_agent);
        emptyText = findViewById(R.id.tv_empty);
    }

    @Override
    public void initData() {
        // The title is hidden, so the search hint serves as the screen's heading.
        titleText.setVisibility(View.GONE);

        //是否展示不限
        showNoLimit = getIntent().getExtras().getBoolean("SHOW_NOLIMIT");

        //搜索框文字
        searchInput.setHint(StrUtils.getLanguage("please_select"));

        //加载代理商列表
        loadAgents();
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the clear button's space, so the input does not
                // shift as text comes and goes.
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                // Filtering runs on every change, including the empty text set by the clear
                // button.
                filterAgents(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        agentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//列表点击
                Intent intent = new Intent();
                // The position is looked up in filteredAgents, the same list last given to the
                // adapter, so a filtered view still returns the tapped agent.
                intent.putExtra("agentInfo", filteredAgents.get(position));//代理商信息
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 加载代理商列表
     */
    public final void loadAgents(){
        HashMap<String,Object> map = new HashMap<>();
        // Sends the token saved after registration or login, or an empty string when none is
        // stored.
        map.put("token", SPUtil.get("APP_TOKEN", ""));
        RetrofitRequest.sendPostXcxAsynRequest("xcx/admin/agent_area_query", map, BaseArrayResult.class,
                new RetrofitRequest.ResultHandler<BaseArrayResult>(this) {
            @Override
            public void onResult(BaseArrayResult result) {
                if (result.getCode() == 200){
                    // The data array is parsed into AgentBean objects through a TypeToken so that
                    // Gson keeps the generic list type.
                    agents = new Gson().fromJson(result.getData(), new TypeToken<List<AgentBean>>(){}.getType());
                    // An empty keyword shows the whole list plus the optional "不限" entry.
                    filterAgents("");//不过滤，刷新列表
                } else {
                    ToastUtils.showMessage(context,result.getMsg());//输出提示
                }
            }

            @Override
            public void onBeforeResult() {

            }

            // Failures show nothing, and filteredAgents is not rebuilt, so the screen keeps
            // whatever it showed before.
            @Override
            public void onAfterFailure() {

            }
        });
    }

    /**
     * 代理商过滤
     * @param keyword
     */
    public final void filterAgents(String keyword){
        // Rebuilt from scratch on every call, so entries from an earlier keyword never remain.
        filteredAgents.clear();
        if (showNoLimit){
            // The "不限" entry is added before any keyword test, so it stays visible whatever is
            // typed.
            filteredAgents.add(new AgentBean("0", "不限", ""));
        }
        if (TextUtils.isEmpty(keyword)){
            if (agents != null) filteredAgents.addAll(agents);
        } else {
            if (agents!=null && agents.size()>0){
                for (AgentBean agent : agents) {
                    // Case-sensitive substring match on "[code]name". For code "A01" and name
                    // "East", the text "[A01]East" matches "A01", "]E" and "East" but not "a01".
                    if ((("[" + agent.getCode() + "]" + agent.getName()).contains(keyword))) {
                        filteredAgents.add(agent);
                    }
                }
            }
        }

        //更新列表
        if (filteredAgents.size() > 0){
            // One adapter is created and reused; setAdapter is still called each time so the list
            // redraws with the new data.
            if (agentAdapter == null){
                agentAdapter = new AgentListAdapter(this);
            }
            agentAdapter.setAgents(filteredAgents);//设置代理商数据
            agentListView.setAdapter(agentAdapter);

            emptyText.setVisibility(View.GONE);//设置空提示不可见
            agentListView.setVisibility(View.VISIBLE);//设置代理商列表可见
        } else {
            // Shown only when nothing matches and the "不限" entry is off.
            emptyText.setVisibility(View.VISIBLE);//设置空提示可见
            agentListView.setVisibility(View.GONE);//设置代理商列表不可见
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.btn_clear:
                // Setting empty text fires the watcher, which hides this button and restores the
                // full list.
                searchInput.setText("");
                break;
        }
    }
}
