// Replacement for okhttpfinal's HttpRequest (cn.finalteam.okhttpfinal): post() sends the params as a
// form-encoded POST with OkHttp and delivers onResponse, then onSuccess(parsed T) or onFailure, then
// onFinish, on the main thread. A transport failure gives onFailure without onResponse.
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This stub has only post, which runs on its own pool of four threads. okhttpfinal's HttpRequest
 * also offers get and the other HTTP verbs.
 */
public class HttpRequest {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The client is fixed here, with 30-second connect and read timeouts. okhttpfinal instead
     * takes its client and timeouts from the configuration given to OkHttpFinal.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    private static final AtomicInteger PENDING = new AtomicInteger();

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    /** Test hook: true when no request is queued or running (results may still wait on the main looper). */
    public static boolean isIdle() {
        return PENDING.get() == 0;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void post(String url, RequestParams params, final BaseHttpRequestCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (String[] part : params.parts) {
            form.add(part[0], part[1]);
        }
        final Request request = new Request.Builder().url(url).post(form.build()).build();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onStart();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
        PENDING.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    send();
                } finally {
                    PENDING.decrementAndGet();
                }
            }

            private void send() {
                try {
                    final Response response = CLIENT.newCall(request).execute();
                    final String body = response.body() == null ? "" : response.body().string();
                    Object parsed = null;
                    if (response.isSuccessful()) {
                        try {
                            parsed = callback.type == String.class ? body : JSON.parseObject(body, callback.type);
                        } catch (Exception e) {
                            parsed = null;
                        }
                    }
                    final Object result = parsed;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response, body, response.headers());
                            if (!response.isSuccessful()) {
                                callback.onFailure(response.code(), "服务器数据异常");
                            } else if (result == null) {
                                callback.onFailure(BaseHttpRequestCallback.ERROR_RESPONSE_JSON_EXCEPTION, "数据解析异常");
                            } else {
                                callback.onSuccess(result);
                            }
                            callback.onFinish();
                        }
                    });
                } catch (final IOException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (e instanceof SocketTimeoutException) {
                                callback.onFailure(BaseHttpRequestCallback.ERROR_RESPONSE_TIMEOUT, "网络请求超时");
                            } else {
                                callback.onFailure(BaseHttpRequestCallback.ERROR_RESPONSE_UNKNOWN, "网络异常");
                            }
                            callback.onFinish();
                        }
                    });
                }
            }
        });
    }
}
