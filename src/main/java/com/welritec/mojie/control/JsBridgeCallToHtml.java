/*
 * Callback set for the native side of the web bridge: each method is one native action a page can
 * request, and setJsCallback hands over the reply channel.
 */
package com.welritec.mojie.control;

import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * Native actions that WebViewHandler runs for the H5 page's callNativeToDo calls. Each web
 * screen supplies its own implementation.
 */
public interface JsBridgeCallToHtml {

    void selectImg();

    /**
     * @param data JSON array of Base64 images
     */
    void uploadImg(String data);

    void report();

    /**
     * @param type article type passed on to CreateArticleActivity
     */
    void addArticle(String type);

    void logout();

    void tokenError();

    /**
     * Hands over the JS callback of the current call, before selectImg and uploadImg.
     */
    void setJsCallback(CallBackFunction function);

    void bindDevice();
}
