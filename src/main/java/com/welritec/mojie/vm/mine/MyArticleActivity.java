/*
 * Lists the current user's published articles in pages of 20, with pull-to-refresh, load-more,
 * long-press delete after a confirm dialog, tap-to-open in WebActivity and a button that opens
 * CreateArticleActivity. Network callbacks never touch the list directly; they post to handler,
 * which either shows the empty view or merges a page into articles and pushes it to the adapter.
 * The shared field page drives both requests and merging: refresh, resume and a successful delete
 * reset it to 1, load-more increments it, and the handler replaces the list on page 1 and appends
 * otherwise. The end of data is marked by a placeholder entry with id -1, which item clicks
 * ignore.
 */
package com.welritec.mojie.vm.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.dialog.ConfirmCancelDialog;
import app.ui.common.list.adapter.ArticleAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseArrayResult;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.PublishBean;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.vm.WebActivity;
import com.welritec.mojie.vm.plaza.CreateArticleActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyArticleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read again when a response arrives to choose between replacing and appending, so it must
     * still hold the number of the page that was requested.
     */
    public int page = 1;
    public ImageView backButton;
    public AutoFitTextView titleView;

    public SmartRefreshLayout refreshLayout;
    public LinearLayout emptyView;
    public ListView listView;
    public ArticleAdapter adapter;
    /**
     * Backing list for the adapter. A page-1 response replaces it with the parsed list itself,
     * later pages append to it, and it may end with the id -1 placeholder.
     */
    public List<PublishBean> articles = new ArrayList<>();
    /**
     * Kept in a field so onDestroy can dismiss a dialog that is still showing.
     */
    public ConfirmCancelDialog dialog = null;
    public Button publishButton;

    public Context context;

    // what == 0: show the empty view; what == 1: show the loaded page (obj == null on failure)
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refreshLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    List<PublishBean> publishEntities = (List<PublishBean>) msg.obj;
                    // A null list comes only from sendLoadResult after a later page fails; the
                    // loaded items stay, and only the end marker is added.
                    if (publishEntities == null) {
                        refreshLayout.setEnableLoadMore(false);
                        // Placeholder entry with id -1 appended when there is no more data
                        PublishBean entity = new PublishBean();
                        entity.setId(-1);
                        articles.add(entity);
                        adapter.setData(articles);
                        return;
                    }
                    // Replacing on page 1 also drops any earlier placeholder, so a refresh never
                    // leaves a stale end marker in the middle of the list.
                    if (page == 1) {
                        articles = publishEntities;
                    } else {
                        articles.addAll(publishEntities);
                    }
                    // With 20 items per request, a page of 7 items ends the list: a placeholder is
                    // added and load-more is turned off. A full page of exactly 20 keeps load-more
                    // on; if the next page comes back empty, its size 0 is also below 20 and ends
                    // the list there.
                    if (publishEntities.size() < 20) {
                        PublishBean entity = new PublishBean();
                        entity.setId(-1);
                        articles.add(entity);
                        refreshLayout.setEnableLoadMore(false);
                    }
                    // initData normally creates the adapter already; this only covers a message
                    // that arrives while it is still null.
                    if (adapter == null) {
                        adapter = new ArticleAdapter(context);
                        listView.setAdapter(adapter);
                    }
                    adapter.setData(articles);
                    break;
            }
        }
    };


    @Override
    public int setLayoutId() {
        return R.layout.activity_my_article;
    }

    @Override
    public void initData() {

        titleView.setText(StrUtils.getLanguage("my_article"));
        // Created here because initListener registers the item click listener on it, so initData
        // must run before initListener.
        adapter = new ArticleAdapter(context);
        listView.setAdapter(adapter);

    }

    @Override
    public void initListener() {

        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is incremented before the request and not rolled back; if the request
                // fails, sendLoadResult sees page > 1 and closes the list with the placeholder.
                page++;
                requestArticleList();
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                requestArticleList();
                // Re-enables load-more after an earlier short or failed page turned it off.
                refreshLayout.setEnableLoadMore(true);

            }
        });

        adapter.setOnItemClickListener(new ArticleAdapter.OnItemClickListener() {


            @Override
            public void onItemLongClick(View v, int position) {
                showDeleteDialog(position);
            }

            @Override
            public void onItemClick(int position) {
                // position indexes articles directly, which matches the adapter's data, including
                // the placeholder at the end.
                int articleId = articles.get(position).getId();
                if (articleId == -1) {
                    return;
                }

                openArticleWeb(articleId);
            }
        });


    }

    @Override
    public void initView() {
        context = this;
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        refreshLayout = findViewById(R.id.refreshLayout);
        emptyView = findViewById(R.id.ll_social_empty);
        listView = findViewById(R.id.lv_social_class);
        publishButton = findViewById(R.id.btn_login_in);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_login_in:
                Intent intent = new Intent(context, CreateArticleActivity.class);
                intent.putExtra("ARTICLE_TYPE", "1");
                context.startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onResume() {
        // The list reloads from page 1 on every resume, so an article created in
        // CreateArticleActivity appears on return and no page is appended twice.
        super.onResume();
        page = 1;
        refreshLayout.setEnableLoadMore(true);
        requestArticleList();
    }

    /**
     * The position captured at long-press is used twice: here for the id, and again in the
     * callback to remove the row.
     */
    public final void requestDeleteArticle(final int position) {
        int id = articles.get(position).getId();
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", SPUtil.get("APP_TOKEN", ""));
        map.put("publish_id", id);
        RetrofitRequest.sendPostXcxAsynRequest("xcx/plaza/publish_del", map, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(this) {

            @Override
            public void onResult(BaseResult result) {
                if (result.getCode() == 200) {
                    // The item is removed locally by position. An empty list is pushed straight to
                    // the adapter; otherwise the list is requested again from page 1.
                    articles.remove(position);
                    if (articles.size() == 0) {
                        adapter.setData(articles);
                    } else {
                        page = 1;
                        refreshLayout.setEnableLoadMore(true);
                        requestArticleList();
                    }
                    ToastUtils.showMessageByKey(MyArticleActivity.this.context, "delete_success");
                } else {
                    ToastUtils.showTipMsg(MyArticleActivity.this.context, result.getMsg());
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


    public final void requestArticleList() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", SPUtil.get("APP_UID", ""));
        map.put("token", SPUtil.get("APP_TOKEN", ""));
        map.put("page", page);
        // Must match the 20 in the handler's short-page check; changing one without the other ends
        // the list at the wrong point.
        map.put("page_count", 20);
        RetrofitRequest.sendPostXcxAsynRequest("xcx/plaza/publish_list", map, BaseArrayResult.class, new RetrofitRequest.ResultHandler<BaseArrayResult>(this) {

            @Override
            public void onResult(BaseArrayResult result) {
                if (result.getCode() == 200) {
                    Gson gson = new Gson();
                    List<PublishBean> publishList = gson.fromJson(result.getData(), new TypeToken<List<PublishBean>>() {
                    }.getType());
                    // Only an empty or missing first page shows the empty view; an empty later
                    // page reaches the handler as a zero-length page and ends the list.
                    if ((publishList == null || publishList.size() == 0) && page == 1) {
                        handler.sendEmptyMessage(0);
                    } else {
                        // Restores the list if an earlier page-1 result had switched to the empty
                        // view.
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = publishList;
                        handler.sendMessage(message);
                    }
                } else {
                    // A non-200 code is treated the same as a transport failure.
                    sendLoadResult();
                }
            }

            @Override
            public void onBeforeResult() {

            }

            @Override
            public void onAfterFailure() {
                sendLoadResult();
            }
        });
    }

    /**
     * Failure on page 1 shows the empty view; on a later page a null list is posted, which the
     * handler turns into the end marker with load-more disabled.
     */
    public final void sendLoadResult() {
        if (page == 1) {
            handler.sendEmptyMessage(0);
        } else {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = null;
            handler.sendMessage(message);
        }

    }

    public final void showDeleteDialog(final int position) {
        String content = StrUtils.getLanguage("delete_sure");
        dialog = new ConfirmCancelDialog(MyArticleActivity.this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the confirm button starts the delete; clicks with any other id do nothing
                // here.
                if (v.getId() == R.id.dialog_device_cut_clean_cache_confirm_btn) {
                    requestDeleteArticle(position);
                    dialog.dismiss();
                    dialog = null;
                }

            }
        }, content);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // The dialog is not shown once the activity is finishing, so it is never attached to a
        // window that is going away.
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public final void openArticleWeb(int articleId) {
        // The id and language are appended to the base detail URL as-is; the language falls back
        // to "en" when none is stored.
        String url = StrUtils.getPublishDetailUrl() + "id=" + articleId + "&language=" + SPUtil.get("CURRENT_LANGUAGE_2", "en");
        WebActivity.launch(context, url);

    }


}
