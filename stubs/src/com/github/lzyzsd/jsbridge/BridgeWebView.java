// Stand-in for the JsBridge library (com.github.lzyzsd:jsbridge): a WebView whose page and Java call each other's
// handlers by name. The page reaches Java through the object "WebViewJavascriptBridgeNative"
// (send(handlerName, data, callbackId) and response(callbackId, data)); Java reaches the page through
// WebViewJavascriptBridge._handleMessageFromNative(message), defined by BRIDGE_JS once a page has loaded.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    public static final String NATIVE_NAME = "WebViewJavascriptBridgeNative";
    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var n=window." + NATIVE_NAME + ",cbs={},hs={},id=0;"
            + "window.WebViewJavascriptBridge={registerHandler:function(h,f){hs[h]=f;},"
            + "callHandler:function(h,d,cb){var c='';if(cb){c='cb_'+(++id)+'_'+Date.now();cbs[c]=cb;}"
            + "n.send(h,typeof d==='string'?d:JSON.stringify(d),c);},"
            + "_handleMessageFromNative:function(m){if(m.responseId){var f=cbs[m.responseId];delete cbs[m.responseId];"
            + "if(f)f(m.responseData);return;}var h=hs[m.handlerName];"
            + "if(h)h(m.data,function(r){if(m.callbackId)n.response(m.callbackId,r==null?'':String(r));});"
            + "else if(m.callbackId)n.response(m.callbackId,'');}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeBridge(), NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchToPage(message);
    }

    private void dispatchToPage(JSONObject message) {
        // Sent at once: a call made before the page has loaded and run BRIDGE_JS finds no
        // WebViewJavascriptBridge, and the message is lost, whereas JsBridge queues such startup
        // messages until the page is ready.
        final String js = "WebViewJavascriptBridge._handleMessageFromNative(" + message + ");";
        runOnMain(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** The object the page calls; its methods run on the WebView's JS thread, so each hops to the main thread. */
    public final class NativeBridge {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = TextUtils.isEmpty(handlerName) ? null : messageHandlers.get(handlerName);
                    if (handler == null) {
                        handler = defaultHandler;
                    }
                    if (handler != null) {
                        handler.handler(data, new CallBackFunction() {
                            @Override
                            public void onCallBack(String answer) {
                                if (TextUtils.isEmpty(callbackId)) {
                                    return;
                                }
                                JSONObject response = new JSONObject();
                                try {
                                    response.put("responseId", callbackId);
                                    response.put("responseData", answer);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                dispatchToPage(response);
                            }
                        });
                    }
                }
            });
        }

        @JavascriptInterface
        public void response(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction callBack = responseCallbacks.remove(callbackId);
                    if (callBack != null) {
                        callBack.onCallBack(data);
                    }
                }
            });
        }
    }
}
