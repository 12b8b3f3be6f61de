/*
 * Shows a paged list of messages with pull-to-refresh and load-more. Each request goes through
 * getMessage(pageIndex), and MessageBean events arriving at onMessageEvent are taken as the page
 * for the current pageIndex; ErrorBean events with code 1 undo a failed load-more. onMessageEvent
 * only routes work to the handler, which swaps between the list and the empty view and appends
 * pages. When a page holds fewer than 20 items, load-more is turned off and an entry with id "-1"
 * is appended as an end-of-list marker that taps ignore.
 */
package com.welritec.mojie.vm.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.core.ui.list.adapter.MessageListAdapter;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.ErrorBean;
import com.welritec.mojie.model.dao.MessageBean;
import com.welritec.mojie.model.dao.StateBean;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    public ImageView backButton;
    public SmartRefreshLayout refreshLayout;
    public ListView messageListView;
    public TextView emptyView;
    public AutoFitTextView titleView;

    public int pageIndex = 1;
    public List<MessageBean.Message> messages = new ArrayList<>();
    public MessageListAdapter messageAdapter = null;
    public Context context;

    @Override
    public int setLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public void initData() {
        // Stores the open time as whole seconds in a string, e.g. 12345678 ms gives "12345".
        SPUtil.put("MESSAGE_UPDATE_TIME", System.currentTimeMillis()/1000 +"");
        titleView.setText(StrUtils.getLanguage("my_message"));
        getMessage(pageIndex);
        EventBus.getDefault().post(new StateBean(3));
        // initListener registers on messageAdapter, so initData must run before it or that call
        // fails on null.
        messageAdapter = new MessageListAdapter(context);
        messageListView.setAdapter(messageAdapter);
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        // A refresh restarts at page 1 and re-enables load-more, which an earlier short page may
        // have turned off.
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            pageIndex = 1;
            getMessage(pageIndex);
            refreshlayout.setEnableLoadMore(true);
        });
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            pageIndex += 1;
            getMessage(pageIndex);
        });
        messageAdapter.setOnItemClickListener(new MessageListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MessageBean.Message message = messages.get(position);
                // The "-1" entry is the end-of-list marker, so tapping it opens nothing.
                if (message.getId().equals("-1"))
                    return;
                Intent intent = new Intent(context, MessageDetailActivity.class);
                intent.putExtra("MESSAGE_INFO", message);
                startActivity(intent);
            }

            @Override
            public void onDeleteClick(View view, int position) {
                deleteMessage(position);
            }
        });
    }

    @Override
    public void initView() {
        context = this;
        backButton = findViewById(R.id.back_button);
        titleView = findViewById(R.id.title_view);
        refreshLayout = findViewById(R.id.refreshLayout);
        messageListView = findViewById(R.id.message_list);
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
        }
    }

    public final void deleteMessage(final int position) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("token", SPUtil.get("APP_TOKEN", ""));
        paramsMap.put("id", messages.get(position).getId());
        RetrofitRequest.sendPostXcxAsynRequest("xcx/user/del_massage", paramsMap, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {
            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onResult(BaseResult object) {
                // Removal is local and happens only after a 200 reply; the list is not reloaded,
                // and other codes leave it unchanged.
                if (object.getCode() == 200) {
                    messages.remove(position);
                    messageAdapter.updateList(messages);
                    ToastUtils.showMessageByKey(context, "delete_success");
                }
            }

            @Override
            public void onAfterFailure() {

            }
        });
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageBean event) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // Clearing on page 1 matters when the first page is empty: messages then stays empty,
        // because what 3 is never sent in that case.
        if (pageIndex == 1)
            messages.clear();
        List<MessageBean.Message> pageMessages = event.getList();
        // An empty or null later page falls through to what 2 and 3, where load-more is turned off
        // and the end marker is added.
        if (null == pageMessages || pageMessages.size() == 0) {
            if (pageIndex == 1) {
                handler.sendEmptyMessage(1);
                return;
            }
        }
        handler.sendEmptyMessage(2);
        Message msg = Message.obtain();
        msg.obj = pageMessages;
        msg.what = 3;
        handler.sendMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkError(ErrorBean event) {
        // Only error code 1 is handled; other codes leave the refresh indicators as they are.
        if (event.getCode() == 1) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            // A failed load-more steps back, so pulling up again asks for the same page.
            if (pageIndex > 1)
                pageIndex -= 1;
        }
    }

    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://消息为空
                    refreshLayout.finishLoadMore();
                    // what 1 means the first page was empty, so the list and load-more are hidden
                    // behind emptyView.
                    refreshLayout.setEnableLoadMore(false);
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    break;
                case 2://消息不为空
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    break;
                case 3://刷新消息
                    refreshLayout.finishLoadMore();
                    // A null page ends paging and, past page 1, appends the "-1" marker so the
                    // list shows its end.
                    if (null == msg.obj) {
                        refreshLayout.setEnableLoadMore(false);
                        if (pageIndex != 1) {
                            MessageBean.Message entity = new MessageBean.Message();
                            entity.setId("-1");
                            messages.add(entity);
                            messageAdapter.updateList(messages);
                        }
                        return;
                    }
                    // Page 1 replaces messages with the event's own list object rather than a
                    // copy, so later appends and deletions change that list.
                    if (pageIndex == 1)
                        messages = (List<MessageBean.Message>) msg.obj;
                    else
                        messages.addAll((List<MessageBean.Message>) msg.obj);
                    // Fewer than 20 items marks the last page: a page of 13 makes 13 < 20 true, so
                    // load-more stops and the marker is added, while a full page of 20 keeps
                    // load-more on.
                    if (((List<MessageBean.Message>) msg.obj).size() < 20) {
                        refreshLayout.setEnableLoadMore(false);
                        MessageBean.Message entity = new MessageBean.Message();
                        entity.setId("-1");
                        messages.add(entity);
                    }
                    messageAdapter.updateList(messages);
                    break;
            }
        }
    };
}
