package com.drasato.pocket.utils;

import org.apache.http.NameValuePair;

import java.security.PublicKey;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls for worker threads. Replies are JSON read into the given class with Gson;
 * any failure (network, HTTP status, parse) gives null.
 */
public class HttpsUtil {
    /** Server public key; no call site encrypts with it yet. */
    public static PublicKey key;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client serves every call so its connection pool is shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /** POST of the bean as a JSON body. */
    public static <T> T doPostNotEntrypt(String url, Object bean, Class<T> cls) {
        // Sends exactly what doPost sends.
        return doPost(url, bean, cls);
    }

    /** POST of the bean as a JSON body. */
    public static <T> T doPost(String url, Object bean, Class<T> cls) {
        try {
            // Gson writes a null bean as the body "null".
            RequestBody body = RequestBody.create(JSON, JsonUtil.toJson(bean));
            return execute(new Request.Builder().url(url).post(body).build(), cls);
        } catch (Exception e) {
            Trace.e("doPost " + url + ": " + e);
            return null;
        }
    }

    /** POST of the pairs as application/x-www-form-urlencoded. */
    public static <T> T doPost(String url, List<NameValuePair> params, Class<T> cls) {
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (NameValuePair pair : params) {
                // A null value is sent as an empty field, not left out.
                form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
            }
            return execute(new Request.Builder().url(url).post(form.build()).build(), cls);
        } catch (Exception e) {
            Trace.e("doPost " + url + ": " + e);
            return null;
        }
    }

    public static <T> T doGetNotEntryptGetJsonObject(String url, Class<T> cls) {
        try {
            // The reply is parsed into cls like the POST replies.
            return execute(new Request.Builder().url(url).get().build(), cls);
        } catch (Exception e) {
            Trace.e("doGet " + url + ": " + e);
            return null;
        }
    }

    /**
     * Exceptions reach the public methods, which log them and return null.
     */
    private static <T> T execute(Request request, Class<T> cls) throws Exception {
        // execute blocks the thread; on the main thread Android throws
        // NetworkOnMainThreadException.
        Response response = CLIENT.newCall(request).execute();
        try {
            // A non-2xx status or a missing body gives null, with the status logged.
            if (!response.isSuccessful() || response.body() == null) {
                Trace.e("HTTP " + response.code() + " " + request.url());
                return null;
            }
            // string() reads the whole body into memory before parsing.
            return JsonUtil.fromJson(response.body().string(), cls);
        } finally {
            // Closing in finally frees the connection on the early return and when parsing throws.
            response.close();
        }
    }
}
