/*
 * Hosts a JS-bridge WebView tab that loads a device page built from the stored token and language,
 * and rebuilds that page when the tab becomes visible with a different token or language. Page
 * callbacks for token errors and logout go through the handler's message 1002, which tears down
 * the WebView, blanks the stored credentials and opens login. A token error raised while the tab
 * is hidden waits in pendingMessage until the next visibility change. Both initData and
 * setUserVisibleHint can call loadPage, because the pager may report visibility before the views
 * exist. releaseWebView is the teardown used on view destruction, reload and login redirect.
 */
package app.home.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.base.BaseFragment;
import com.welritec.mojie.control.JsBridgeCallToHtml;
import com.welritec.mojie.control.WebViewHandler;
import com.welritec.mojie.model.dao.ErrorBean;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.vm.account.LoginActivity;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class WebViewFragment extends BaseFragment {
    public Context context;
    public LinearLayout container;
    public BridgeWebView webView;
    public ProgressBar progressBar;
    public boolean bindRequested;
    public String deviceParams = "";
    public boolean userVisible = false;
    /**
     * Zero means nothing is waiting; any other value is a Handler message code that
     * setUserVisibleHint sends later.
     */
    public int pendingMessage = 0;
    /**
     * Built without a Looper argument, so it uses the looper of the thread that creates the
     * fragment; 1002 is the only code it acts on.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1002) {
                redirectToLogin();
            }
        }
    };

    public static WebViewFragment newInstance() {
        return new WebViewFragment();
    }

    /**
     * Delivered on the main thread; only an error code of 0 leads to the login redirect, and other
     * codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void errorEvent(ErrorBean errorBean) {
        if (errorBean.getCode() == 0) {
            redirectToLogin();
        }
    }

    public void bindNewDevice() {
        // The host activity must be a SplashActivity or the cast throws. Its initialized flag
        // gates the call, and the page's reply clears it, so a repeat call does nothing until the
        // flag is set again.
        if (((SplashActivity) getActivity()).initialized) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("action", "bind_new_device");
            jsonObject.addProperty("params", deviceParams);
            webView.callHandler("callJsToDo", jsonObject.toString(), data -> ((SplashActivity) getActivity()).initialized = false);
        }
    }

    public final void releaseWebView() {
        try {
            if (webView != null) {
                // The view is detached from its container before it is destroyed.
                container.removeView(webView);
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.destroy();
                // Nulling the field lets initData and handleBackKey detect that no page is loaded.
                webView = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dialog;
    }

    public final void redirectToLogin() {
        releaseWebView();
        // The stored token and user info are blanked before login starts with request code 1015.
        SPUtil.put("APP_TOKEN", "");
        SPUtil.put("APP_USERINFO", "");
        ToastUtils.showMessageByKey(context, "toast_login_fail_try_again");
        LoginActivity.startForResult(getActivity(), 1015);
    }

    @Override
    public void initData() {
        context = getActivity();
        initEvents();
        // When the pager shows this tab before its views exist, setUserVisibleHint could not load
        // the page, so it is loaded here.
        if (getUserVisibleHint() && webView == null) {
            loadPage((String) SPUtil.get("APP_TOKEN", ""));
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        container = view.findViewById(R.id.ll_container);
        progressBar = view.findViewById(R.id.progress_bar);
    }

    public final void initEvents() {
    }

    public String language = "";
    public String loadedToken = "";

    /**
     * A new WebView is always created and added here without removing an existing one. Callers
     * release first, as setUserVisibleHint does, or check that webView is null, as initData does.
     */
    public final void loadPage(String token) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = new BridgeWebView(getActivity());
        webView.setLayoutParams(layoutParams);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        container.addView(webView);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setDefaultHandler(new DefaultHandler());
        // WebView settings and JS bridge callbacks
        WebViewHandler.webViewSettings(webView, getActivity(), new JsBridgeCallToHtml() {
            @Override
            public void selectImg() {
            }

            @Override
            public void addArticle(String content) {
            }

            @Override
            public void tokenError() {
                // A hidden tab defers the redirect by storing the code; setUserVisibleHint sends
                // it later.
                if (userVisible)
                    handler.sendEmptyMessage(1002);
                else
                    pendingMessage = 1002;
            }

            @Override
            public void logout() {
                // Unlike tokenError, logout redirects at once whether or not the tab is visible.
                handler.sendEmptyMessage(1002);
            }

            @Override
            public void report() {
            }

            @Override
            public void uploadImg(String data) {
            }

            @Override
            public void setJsCallback(CallBackFunction data) {
            }

            @Override
            public void bindDevice() {
                bindRequested = true;
                bindNewDevice();
            }
        });
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // At 100 the full bar stays on screen for 500 ms, then it is hidden and reset; any
                // lower value shows it again.
                if (newProgress == 100) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            progressBar.setProgress(0);
                        }
                    }, 500);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // The language is remembered so setUserVisibleHint can detect a change. The token is
        // appended directly to the base URL: token abc with language en gives base +
        // "abc&language=en".
        language = (String) SPUtil.get("CURRENT_LANGUAGE_2", "en");
        String url = StrUtils.getDeviceUrl() + token + "&language=" + SPUtil.get("CURRENT_LANGUAGE_2", "en");
        this.loadedToken = token;
        webView.loadUrl(url);
        // Asks the page itself to force a reload after the load request.
        webView.loadUrl("javascript:window.location.reload(true)");
    }

    public void handleBackKey(int keyCode, KeyEvent event) {
        // Back walks the WebView history while it can; otherwise the whole task moves to the
        // background instead of finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().moveTaskToBack(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseWebView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // The stored message is sent on any visibility change, including a change to hidden, and
        // then cleared.
        if (pendingMessage != 0) {
            handler.sendEmptyMessage(pendingMessage);
            pendingMessage = 0;
        }
        // The views exist only once the fragment is created; the pager may report visibility
        // before that.
        if (isVisibleToUser && container != null) {
            String token = (String) SPUtil.get("APP_TOKEN", "");
            // A reload happens only when the language or the token differs from the last load.
            // With the same token but the language changed from en to another value, the old
            // WebView is released and the page is loaded again.
            if (!(language.equals(SPUtil.get("CURRENT_LANGUAGE_2", "en")) && loadedToken.equals(token))) {
                releaseWebView();
                loadPage(token);
            }
        }
    }
}
