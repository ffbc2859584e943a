// Replacement for xUtils 2's HttpUtils (com.lidroid.xutils): download(url, target, autoResume, callback)
// fetches the URL into the target file on a worker thread and reports progress and the result on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, whereas xUtils 2's download returns an HttpHandler through which the caller
     * can cancel the transfer.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final RequestCallBack<File> callBack) {
        // Each call starts a new thread of its own, where xUtils 2 queues the request on the
        // library's shared thread pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                HttpURLConnection conn = null;
                try {
                    long start = autoResume && file.exists() ? file.length() : 0;
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    if (start > 0) {
                        conn.setRequestProperty("Range", "bytes=" + start + "-");
                    }
                    final int code = conn.getResponseCode();
                    if (code >= 300) {
                        // The status code survives only inside the message text; xUtils 2's
                        // HttpException also carries it, readable through getExceptionCode.
                        fail(callBack, new HttpException("HTTP " + code + " " + conn.getResponseMessage()));
                        return;
                    }
                    boolean append = start > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                    final long done0 = append ? start : 0;
                    long length = conn.getContentLength();
                    final long total = length < 0 ? -1 : length + done0;
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, append);
                    byte[] buf = new byte[8192];
                    long done = done0;
                    long last = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        long now = SystemClock.uptimeMillis();
                        if (now - last >= callBack.getRate()) {
                            last = now;
                            progress(callBack, total > 0 ? total : done, done);
                        }
                    }
                    out.close();
                    in.close();
                    if (done > 0) {
                        progress(callBack, total > 0 ? total : done, done);
                    }
                    final File result = file;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(result));
                        }
                    });
                } catch (Exception e) {
                    fail(callBack, new HttpException(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void progress(final RequestCallBack<File> callBack, final long total, final long current) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static void fail(final RequestCallBack<File> callBack, final HttpException error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }
}
