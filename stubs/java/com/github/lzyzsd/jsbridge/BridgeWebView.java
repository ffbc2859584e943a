// Replacement for jsbridge's BridgeWebView (com.github.lzyzsd.jsbridge): a WebView with a small JS bridge.
// Page to app: the page's WebViewJavascriptBridge.callHandler(name, data, cb) / send(data, cb) reach
// handleJsMessage (a @JavascriptInterface named "WebViewJavascriptBridgeAndroid"), which runs the
// registered handler (or the default one) on the main thread. App to page: callHandler(name, data, cb)
// runs WebViewJavascriptBridge._handleMessageFromNative; the page's reply comes back to cb.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    static final String INTERFACE_NAME = "WebViewJavascriptBridgeAndroid";

    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},seq=0,defaultHandler=null;"
            + "function post(m){window." + INTERFACE_NAME + ".handleJsMessage(JSON.stringify(m));}"
            + "function call(name,data,cb){var m={data:data};if(name)m.handlerName=name;"
            + "if(cb){var id='cb_'+(++seq);callbacks[id]=cb;m.callbackId=id;}post(m);}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){defaultHandler=h;},"
            + "registerHandler:function(name,h){handlers[name]=h;},"
            + "callHandler:function(name,data,cb){call(name,data,cb);},"
            + "send:function(data,cb){call(null,data,cb);},"
            + "_handleMessageFromNative:function(s){var m=JSON.parse(s);"
            + "if(m.responseId){var f=callbacks[m.responseId];delete callbacks[m.responseId];if(f)f(m.responseData);return;}"
            + "var reply=function(d){if(m.callbackId)post({responseId:m.callbackId,responseData:d});};"
            + "var h=m.handlerName?handlers[m.handlerName]:defaultHandler;if(h)h(m.data,reply);}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long seq;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        try {
            JSONObject m = new JSONObject();
            m.put("handlerName", handlerName);
            m.put("data", data);
            if (callBack != null) {
                String id = "java_cb_" + (++seq);
                callbacks.put(id, callBack);
                m.put("callbackId", id);
            }
            // The message is sent at once. Before onPageFinished injects the bridge script, the
            // page has no WebViewJavascriptBridge, so the message is lost. jsbridge queues such
            // startup messages until the page has loaded.
            toPage(m);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A message from the page (also the test hook): JSON with handlerName, data and callbackId, or
     * responseId and responseData when it answers a callHandler. Handled on the main thread.
     */
    @JavascriptInterface
    public void handleJsMessage(final String json) {
        main.post(new Runnable() {
            @Override
            public void run() {
                dispatch(json);
            }
        });
    }

    private void dispatch(String json) {
        try {
            JSONObject m = new JSONObject(json);
            if (m.has("responseId")) {
                CallBackFunction callBack = callbacks.remove(m.getString("responseId"));
                if (callBack != null) {
                    callBack.onCallBack(m.optString("responseData", null));
                }
                return;
            }
            final String callbackId = m.optString("callbackId", null);
            CallBackFunction reply = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId == null) {
                        return;
                    }
                    try {
                        JSONObject r = new JSONObject();
                        r.put("responseId", callbackId);
                        r.put("responseData", data);
                        toPage(r);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            String name = m.optString("handlerName", null);
            BridgeHandler handler = name == null ? defaultHandler : handlers.get(name);
            if (handler != null) {
                handler.handler(m.optString("data", null), reply);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void toPage(JSONObject message) {
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message.toString()) + ");");
    }
}
