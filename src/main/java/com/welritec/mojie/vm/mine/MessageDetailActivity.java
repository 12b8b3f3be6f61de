/*
 * Shows one message passed in the launching intent: its title, creation time and HTML body, with
 * the translated title and body used whenever they are non-empty. The body is rendered in a
 * WebView that initView builds and adds to the layout at runtime, so initView must run before
 * initData, which reads every view it binds. Link taps inside the body that start with "http" go
 * to WebActivity instead of loading in place. The WebView is destroyed in onDestroy.
 */
package com.welritec.mojie.vm.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.model.dao.MessageBean;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.LollipopFixedWebView;
import com.welritec.mojie.vm.WebActivity;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {


    public TextView titleText;
    public TextView timeText;

    public MessageBean.Message message;
    public ImageView backButton;
    public AutoFitTextView titleView;
    public Context context;
    public LinearLayout container;
    public LollipopFixedWebView webView;

    public class UrlInterceptWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is switched on only after a page has finished loading, so the first load
            // of the message body runs before this setting is applied.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }

        // Links in the message content open in the in-app browser
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The "http" prefix also matches "https"; other schemes fall through to the default
            // handling. Returning true stops this WebView from loading the URL itself.
            if (url.startsWith("http")) {
                WebActivity.launch(context, url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_message_detail;
    }

    @Override
    public void initData() {
        titleView.setText(StrUtils.getLanguage("message_detail"));

        // The launching intent must carry the message under "MESSAGE_INFO"; without it message is
        // null and the next line throws.
        message = (MessageBean.Message) getIntent().getSerializableExtra("MESSAGE_INFO");

        if (TextUtils.isEmpty(message.getTrans_title())) {
            titleText.setText(message.getTitle());
        } else {
            titleText.setText(message.getTrans_title());
        }

        timeText.setText(message.getCreate_time());
        // The body follows the same rule as the title: the translated rich content if non-empty,
        // otherwise the original.
        String htmlContent = TextUtils.isEmpty(message.getTrans_rich_content()) ? message.getRich_content() : message.getTrans_rich_content();


        webView.setWebViewClient(new UrlInterceptWebViewClient());
        // The HTML is loaded from a string with a null base URL, so relative links in it have
        // nothing to resolve against.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
    }


    @Override
    public void initListener() {
        backButton.setOnClickListener(this);

    }

    @Override
    public void initView() {
        // Kept so the inner WebViewClient can launch WebActivity from this activity.
        context = this;
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        titleText = findViewById(R.id.tv_message_title);
        timeText = findViewById(R.id.tv_message_time);
        container = findViewById(R.id.container_ll);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The WebView is created with the application context and added to the layout at runtime
        webView = new LollipopFixedWebView(getApplicationContext());
        webView.setLayoutParams(params);
        container.addView(webView);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and the field cleared before super.onDestroy, so the
        // runtime-created view is released together with the activity.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


}
