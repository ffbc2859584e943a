// Replacement for jsbridge's BridgeHandler (com.github.lzyzsd.jsbridge): a native handler the page can call.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
