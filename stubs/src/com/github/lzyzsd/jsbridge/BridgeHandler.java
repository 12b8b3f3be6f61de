// Stand-in for the JsBridge library (com.github.lzyzsd:jsbridge): a native handler the page can call by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
