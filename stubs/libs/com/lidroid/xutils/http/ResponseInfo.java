// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the response handed to
// RequestCallBack.onSuccess; the body is in the public field result.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
