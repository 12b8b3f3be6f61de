// Stand-in for the rich editor library (com.rex.editor): a WebView holding a contenteditable page. The HTML is kept
// here in Java (updated by the page on every edit through the object "RichEditorNative"), so getHtml and
// getAllSrcAndHref answer without the page; inserts and settings are also sent to the page once it has loaded.
package com.rex.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichEditorNew extends WebView {
    private static final Pattern SRC_HREF = Pattern.compile("(?:src|href)\\s*=\\s*\"([^\"]*)\"");
    private static final String EDITOR_PAGE = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
            + "<style>#editor{min-height:100%;outline:none}#editor:empty:before{content:attr(placeholder);color:#999}"
            + "img,video{max-width:100%}</style></head><body><div id=\"editor\" contenteditable=\"true\"></div><script>"
            + "var RE={e:document.getElementById('editor'),changed:function(){RichEditorNative.onTextChange(RE.e.innerHTML);},"
            + "setHtml:function(h){RE.e.innerHTML=h;},setPlaceholder:function(p){RE.e.setAttribute('placeholder',p);},"
            + "setFontSize:function(s){RE.e.style.fontSize=['','x-small','small','medium','large','x-large','xx-large','xxx-large'][s]||'';},"
            + "insertHTML:function(h){RE.e.focus();if(!document.execCommand('insertHTML',false,h))RE.e.insertAdjacentHTML('beforeend',h);RE.changed();}};"
            + "RE.e.addEventListener('input',RE.changed);</script></body></html>";

    private volatile String mContents = "";
    private boolean mReady;
    private boolean mNeedAutoPosterUrl;
    private int mFontSize;
    private String mHint = "";

    public RichEditorNew(Context context) {
        this(context, null);
    }

    public RichEditorNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onTextChange(String html) {
                mContents = html;
            }
        }, "RichEditorNative");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mReady = true;
                exec("RE.setHtml(" + JSONObject.quote(mContents) + ");RE.setPlaceholder(" + JSONObject.quote(mHint)
                        + ");RE.setFontSize(" + mFontSize + ");");
            }
        });
        loadDataWithBaseURL("file:///", EDITOR_PAGE, "text/html", "utf-8", null);
    }

    /** Videos get a poster: the first frame, as the Aliyun OSS snapshot of the video's address. */
    public void setNeedAutoPosterUrl(boolean needAutoPosterUrl) {
        mNeedAutoPosterUrl = needAutoPosterUrl;
    }

    /** Size 1 to 7, as HTML font sizes. */
    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
        exec("RE.setFontSize(" + fontSize + ");");
    }

    public void setHint(String hint) {
        mHint = hint == null ? "" : hint;
        exec("RE.setPlaceholder(" + JSONObject.quote(mHint) + ");");
    }

    public String getHtml() {
        return mContents;
    }

    public void setHtml(String html) {
        mContents = html == null ? "" : html;
        exec("RE.setHtml(" + JSONObject.quote(mContents) + ");");
    }

    public void insertImage(String url) {
        insertHtml("<img src=\"" + url + "\" alt=\"\"><br>");
    }

    public void insertVideo(String url) {
        String poster = mNeedAutoPosterUrl ? " poster=\"" + url + "?x-oss-process=video/snapshot,t_1000,m_fast\"" : "";
        insertHtml("<video src=\"" + url + "\"" + poster + " controls=\"controls\"></video><br>");
    }

    /** Every src and href in the HTML, in document order. */
    public List<String> getAllSrcAndHref() {
        List<String> result = new ArrayList<>();
        Matcher matcher = SRC_HREF.matcher(mContents);
        while (matcher.find()) {
            result.add(matcher.group(1));
        }
        return result;
    }

    private void insertHtml(String html) {
        mContents = mContents + html;
        exec("RE.insertHTML(" + JSONObject.quote(html) + ");");
    }

    private void exec(String js) {
        if (mReady) {
            evaluateJavascript(js, null);
        }
    }
}
