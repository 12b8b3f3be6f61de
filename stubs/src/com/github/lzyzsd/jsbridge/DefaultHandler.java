// Stand-in for the JsBridge library (com.github.lzyzsd:jsbridge): the handler for calls no registered name matches.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
