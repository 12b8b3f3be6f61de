/*
 * Hosts a page in a JavaScript-bridge web view and answers the page's bridge requests: picking,
 * encoding and uploading images, opening the article editor, and handling token failure. The page
 * is first loaded with the saved token as a request header and a language query parameter. Each
 * finished page load updates the url field and posts ON_PAGE_START, which picks the toolbar button
 * to show. Image uploads run one file at a time on the shared pendingImages and uploadedUrls
 * lists, and the handler sends the outcome to the last callback the page registered. Full-screen
 * video is shown by laying a black container over the window's decor view.
 */
package com.welritec.mojie.vm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.JsBridgeCallToHtml;
import com.welritec.mojie.control.OssUploadManager;
import com.welritec.mojie.control.WebViewHandler;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.model.dao.ErrorBean;
import com.welritec.mojie.model.dao.SelectPictureBean;
import com.welritec.mojie.model.dao.StateBean;
import com.welritec.mojie.utils.GlideEngine;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.plaza.CreateArticleActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.language.LanguageConfig;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    public BridgeWebView webView;

    public ProgressBar progressBar;

    public AutoFitTextView titleView;

    public ImageView backButton;
    public ImageView closeButton;
    public ImageView copyLinkButton;

    public FrameLayout fullScreenContainer;

    public View customView;

    public WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Last callback registered by the page through setJsCallback; picker results, upload URLs and
     * the "error" reply all go through it, so the page must register one before asking for images.
     */
    public CallBackFunction callbackFunction = null;

    /**
     * Tracks the page currently shown: set from the intent, then replaced on every onPageFinished
     * and state-7 event, so the copy-link button and the ON_PAGE_START check always see the latest
     * page.
     */
    public String url;

    /**
     * Local files waiting for upload, in bridge-array order; uploadedUrls fills in the same order,
     * and both are cleared together once the handler reports success or error.
     */
    public List<String> pendingImages = new ArrayList<>();
    public List<String> uploadedUrls = new ArrayList<>();

    public Context context;

    private static final int ON_PAGE_START = 1000;
    private static final int UPLOAD_SUCCESS = 1001;
    private static final int UPLOAD_ERROR = 1002;

    public boolean isHome = false;
    /**
     * Set when home mode falls back to the mall page, so that the next finished load wipes the
     * history and the mall page becomes the first entry.
     */
    public boolean needClearHistory = false;

    /**
     * A single shared instance, used both for the video inside the container and for the container
     * inside the decor view.
     */
    public static final FrameLayout.LayoutParams BLANK_LAYOUT_PARAMS = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);

    public static void launch(Context context, String url) {
        launchWithHome(context, url, false);
    }

    public static void launchWithHome(Context context, String url, boolean isHome) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("home", isHome);
        context.startActivity(intent);
    }

    @Override
    public int setLayoutId() {
        context = this;
        return R.layout.activity_web;
    }

    @Override
    public void initData() {
        // Relies on webView, titleView and the buttons already being found by initView.
        url = getIntent().getStringExtra("url");
        isHome = getIntent().getBooleanExtra("home", false);

        // With saved language en, "page" becomes "page?language=en".
        url = appendLanguage(url);

        // Picks the toolbar button for the first URL before anything has loaded.
        handler.sendEmptyMessage(ON_PAGE_START);

        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebActivity.this.url = url;
                // Runs the button choice again for the URL that actually finished, which can
                // differ from the requested one after redirects or in-page navigation.
                handler.sendEmptyMessage(ON_PAGE_START);

                if (needClearHistory) {
                    webView.clearHistory();
                    // Clearing only after the new page has finished leaves the mall page as the
                    // sole history entry.
                    webView.clearCache(true);
                    needClearHistory = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout layout = new FrameLayout(WebActivity.this);
                layout.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                return layout;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);

                if (newProgress == 100) {
                    // The bar stays full for 500 ms, then hides and resets so the next load starts
                    // from zero.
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

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                WebActivity.this.enterCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                WebActivity.this.exitFullScreenView();
            }
        });

        HashMap<String, String> header = new HashMap<>();
        // The token goes only to this first load; later loads from navigateBack and onStateEvent
        // pass no headers.
        header.put("token", (String) SPUtil.get("APP_TOKEN", ""));
        webView.loadUrl(url, header);
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        copyLinkButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.back_image);
        titleView = findViewById(R.id.title_view);
        closeButton = findViewById(R.id.close_image);
        copyLinkButton = findViewById(R.id.copy_link);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_view);

        progressBar.setProgress(0);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setDefaultHandler(new DefaultHandler());

        // Every bridge call from the page lands in one of the methods of this callback object.
        WebViewHandler.webViewSettings(webView, this, new JsBridgeCallToHtml() {
            @Override
            public void bindDevice() {

            }

            @Override
            public void logout() {

            }

            @Override
            public void addArticle(String type) {
                Intent intent = new Intent(context, CreateArticleActivity.class);
                intent.putExtra("ARTICLE_TYPE", type);
                context.startActivity(intent);
            }

            @Override
            public void uploadImg(String arrayStr) {
                try {
                    JSONArray jsonArray = new JSONArray(arrayStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String base64Str = jsonArray.getString(i);
                        // File names join the current time, a literal 0 and the index; at i = 2
                        // the name ends in "02.jpg", which keeps names in one batch distinct.
                        String filePath = Utils.base64ToBitmap(base64Str, System.currentTimeMillis() + "0" + i + ".jpg");
                        pendingImages.add(filePath);
                    }

                    // Starts the chain at index 0; each success uploads the next file. A
                    // JSONException stops before any upload begins, and the page gets no reply.
                    uploadImage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void setJsCallback(CallBackFunction sendHtmlAddress) {
                callbackFunction = sendHtmlAddress;
            }

            @Override
            public void tokenError() {
                // Order: reports the error, clears the saved user fields, posts state 3, closes
                // this screen and opens login with request code 1021.
                EventBus.getDefault().post(new ErrorBean(0, "token验证失败"));

                SPUtil.saveUserInfo("", "", "", "");
                EventBus.getDefault().post(new StateBean(3));

                finish();
                LoginActivity.startForResult(WebActivity.this, 1021);
            }

            @Override
            public void selectImg() {
                openImagePicker();
            }

            @Override
            public void report() {
                finish();
                EventBus.getDefault().post(new StateBean(10));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                navigateBack();
                break;
            case R.id.close_image:
                finish();
                break;
            case R.id.copy_link:
                String link = url;
                // Same rule as appendLanguage, applied to the page now shown, so the copied link
                // always carries a language.
                if (!link.contains("language")) {
                    if (link.contains("?")) {
                        link = link + "&language=" + SPUtil.get("CURRENT_LANGUAGE_2", "en");
                    } else {
                        link = link + "?language=" + SPUtil.get("CURRENT_LANGUAGE_2", "en");
                    }
                }
                Utils.copyToClipboard(link, context);
                ToastUtils.showMessageByKey(context, "copylink_success");
                break;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * upload results from other threads reach the views and the bridge callback on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ON_PAGE_START:
                    // Plaza detail pages offer a copy-link button instead of the close button
                    if (url.contains("cut-plaza") && url.contains("detail")) {
                        copyLinkButton.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.GONE);
                    } else {
                        closeButton.setVisibility(View.VISIBLE);
                        copyLinkButton.setVisibility(View.GONE);
                    }
                    break;
                case UPLOAD_SUCCESS:
                    // Joins in upload order with commas: ["a", "b"] gives "a,b", and an empty list
                    // gives "".
                    String joinedUrls = "";
                    for (int i = 0; i < uploadedUrls.size(); i++) {
                        if (TextUtils.isEmpty(joinedUrls)) {
                            joinedUrls = uploadedUrls.get(i);
                            continue;
                        }
                        joinedUrls += "," + uploadedUrls.get(i);
                    }
                    callbackFunction.onCallBack(joinedUrls);

                    pendingImages.clear();
                    uploadedUrls.clear();

                    break;
                case UPLOAD_ERROR:
                    // A single failed file sends "error" for the whole batch, and any URLs already
                    // uploaded are dropped from the reply.
                    callbackFunction.onCallBack("error");

                    pendingImages.clear();
                    uploadedUrls.clear();
                    break;
            }
        }
    };

    /**
     * Goes back through the web history first; when there is none, home mode swaps in the mall
     * page once, and after that the screen closes.
     */
    public final void navigateBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (isHome) {
                webView.clearHistory();
                // Clearing the flag means the next back press with no history finishes the
                // activity instead of reloading the mall page.
                isHome = false;
                webView.loadUrl(StrUtils.getMallUrl());
                needClearHistory = true;
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Always consumes Back: an open full-screen video is closed first, then the page history
        // is walked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customView != null) {
                exitFullScreenView();
            } else {
                navigateBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void exitFullScreenView() {
        // Does nothing when no custom view is shown, so the chrome client and the Back key can
        // both call it.
        if (customView == null) return;

        // true removes FLAG_FULLSCREEN, restoring the status bar before the container goes away.
        setFullScreenFlag(true);
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        decorView.removeView(fullScreenContainer);
        fullScreenContainer = null;
        customView = null;
        // The web view is told only after the container has been removed and the fields cleared.
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    public final void setFullScreenFlag(boolean enable) {
        // The mask limits the change to FLAG_FULLSCREEN: false sets it, true sets it to 0, and
        // other window flags are left alone.
        int flag = enable ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public final void enterCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view at a time; a second request is ended right away through its own
        // callback.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        fullScreenContainer = new FullScreenLayout(this);
        // The container is added to the decor view, above all activity content, so it covers the
        // toolbar too.
        fullScreenContainer.addView(view, BLANK_LAYOUT_PARAMS);
        decorView.addView(fullScreenContainer, BLANK_LAYOUT_PARAMS);
        customView = view;
        setFullScreenFlag(false);
        customViewCallback = callback;
    }

    // Black container that swallows touches while a custom (full-screen) view is shown
    public static class FullScreenLayout extends FrameLayout {
        public FullScreenLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The clients are detached before destroy so that late page or chrome callbacks cannot
        // reach this finished activity.
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    public final void openImagePicker() {
        // Gallery allowing the camera, up to 9 images, 4 per row, previews on, with the UI in
        // Chinese or English to match the app.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isCamera(true)
                .setLanguage(StrUtils.isChinese() ? LanguageConfig.CHINESE : LanguageConfig.ENGLISH)
                .maxSelectNum(9)
                .imageSpanCount(4)
                .isPreviewImage(true)
                .forResult(new OnResultCallbackListener() {
                    @Override
                    public void onResult(List result) {
                        // The result list is untyped, so it is written to JSON and read back to
                        // get typed SelectPictureBean objects with real paths.
                        String jsonStr = new Gson().toJson(result);
                        List<SelectPictureBean> pictureList = new Gson().fromJson(jsonStr, new TypeToken<List<SelectPictureBean>>() {
                        }.getType());

                        String[] base64Images = new String[pictureList.size()];
                        for (int i = 0; i < pictureList.size(); i++) {
                            // Each pick is compressed to a JPEG base64 string; the page receives
                            // them as one JSON array in selection order and can send them back
                            // through uploadImg.
                            base64Images[i] = Utils.compressImageToBase64(pictureList.get(i).getRealPath(), "jpeg");
                        }
                        callbackFunction.onCallBack(new Gson().toJson(base64Images));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateEvent(StateBean event) {
        // State 7 carries a new page URL in its message; it gets the language parameter and is
        // loaded without the token header.
        if (event.getState() == 7) {
            url = appendLanguage(event.getMessage());
            webView.loadUrl(url);
        }
    }

    /**
     * Uploads pendingImages recursively from position on; with two files the calls are 0, 1, then
     * 2, which is not below the size of 2 and posts UPLOAD_SUCCESS. An empty list posts success at
     * once, with an empty string.
     */
    public final void uploadImage(int position) {
        if (position >= pendingImages.size()) {
            handler.sendEmptyMessage(UPLOAD_SUCCESS);
            return;
        }

        String localPath = pendingImages.get(position);
        // Object key is the fixed prefix plus the text after the last slash: a path ending
        // "/170002.jpg" gives "comments/android/170002.jpg".
        String ossPath = "comments/android/" + localPath.substring(localPath.lastIndexOf("/") + 1);

        OssUploadManager.getInstance().upload(ossPath, localPath, new OssUploadManager.OnUploadListener() {
            @Override
            public void onSuccess() {
                // The public address is the configured domain, a slash, then the same object key,
                // so the URL list stays in the order of pendingImages.
                uploadedUrls.add(Configs.ALIYUN_DOMAIN + "/" + ossPath);
                uploadImage(position + 1);
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                // Ends the chain: no later file is tried.
                handler.sendEmptyMessage(UPLOAD_ERROR);
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                handler.obtainMessage(10004, (int) currentSize).sendToTarget();
            }
        });
    }

    /**
     * Appends the saved two-letter language, default "en", unless "language" already appears
     * anywhere in the URL: "page?id=3" becomes "page?id=3&language=en". A null url throws a
     * NullPointerException.
     */
    public final String appendLanguage(String url) {
        if (!url.contains("language")) {
            String languageTag = (String) SPUtil.get("CURRENT_LANGUAGE_2", "en");
            if (url.contains("?")) {
                url = url + "&language=" + languageTag;
            } else {
                url = url + "?language=" + languageTag;
            }
        }
        return url;
    }
}
