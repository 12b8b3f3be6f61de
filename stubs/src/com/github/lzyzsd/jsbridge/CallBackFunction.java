// Stand-in for the JsBridge library (com.github.lzyzsd:jsbridge): the answer channel of one bridge call.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
