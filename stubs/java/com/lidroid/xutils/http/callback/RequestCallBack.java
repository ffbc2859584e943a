// Replacement for xUtils 2's RequestCallBack (com.lidroid.xutils.http.callback): download callbacks,
// run on the main thread; onLoading at most once per rate milliseconds.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    private final int rate;

    public RequestCallBack(int rate) {
        this.rate = rate;
    }

    public final int getRate() {
        // Unlike xUtils, not raised to 200.
        return rate;
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
